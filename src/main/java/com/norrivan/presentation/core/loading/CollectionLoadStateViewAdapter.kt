/*
 * A RecyclerView adapter with zero or one row: a skeleton placeholder shown while the given
 * LoadState is Loading.
 */
package com.norrivan.presentation.core.loading

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one row of the given skeleton [layout] while its load state is Loading and nothing
 * otherwise; withLoadStateRefreshAndFooter feeds it the refresh or the append state.
 */
class CollectionLoadStateAdapter(
    @LayoutRes private val layout: Int
) : RecyclerView.Adapter<CollectionLoadStateAdapter.ViewHolder>() {

    private var loadState: LoadState = LoadState.NotLoading(endOfPaginationReached = false)

    /**
     * The RecyclerView is only notified when the state flips between Loading and not Loading.
     * NotLoading to Loading inserts row 0. Loading to Error or NotLoading removes it. Loading to
     * Loading, or Error to NotLoading, changes nothing.
     */
    fun setLoadState(loadState: LoadState) {
        val wasShown = this.loadState is LoadState.Loading
        val isShown = loadState is LoadState.Loading
        // The field is set before notifying, so getItemCount already matches when the RecyclerView
        // asks for it.
        this.loadState = loadState
        when {
            wasShown && !isShown -> notifyItemRemoved(0)
            !wasShown && isShown -> notifyItemInserted(0)
        }
    }

    override fun getItemCount(): Int = if (loadState is LoadState.Loading) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    /**
     * The skeleton row has nothing to bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = Unit

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
