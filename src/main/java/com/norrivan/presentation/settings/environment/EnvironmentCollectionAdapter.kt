/*
 * Feeds a RecyclerView from the adapter's own list of EnvironmentItemViewModel rows, replaced in
 * bulk through setEnvironment. Each bound row gets its item and the shared screen view model
 * through data binding.
 */
package com.norrivan.presentation.settings.environment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.databinding.EnvironmentItemBinding

/**
 * The environment rows of EnvironmentFragment; a row's tap goes to [viewModel] (environment_item
 * binds both).
 */
class EnvironmentCollectionAdapter(
    private val viewModel: EnvironmentContract.ViewModel
) : RecyclerView.Adapter<EnvironmentCollectionAdapter.EnvironmentViewHolder>() {

    /**
     * The adapter owns this list, and only setEnvironment changes it.
     */
    private val environments = mutableListOf<EnvironmentItemViewModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvironmentViewHolder =
        EnvironmentViewHolder(EnvironmentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Both variables are set on every bind because holders are recycled between positions.
     */
    override fun onBindViewHolder(holder: EnvironmentViewHolder, position: Int) {
        holder.binding.itemViewModel = environments[position]
        holder.binding.viewModel = viewModel
        // This applies the binding now rather than on the next frame, so a recycled row never
        // shows the previous item.
        holder.binding.executePendingBindings()
    }

    override fun getItemCount(): Int = environments.size

    /**
     * The items are copied, so later changes to the caller's list are not seen; an empty list
     * clears all rows.
     */
    fun setEnvironment(items: List<EnvironmentItemViewModel>) {
        environments.clear()
        environments.addAll(items)
        // Redraws every row, without per-item animation.
        notifyDataSetChanged()
    }

    class EnvironmentViewHolder(val binding: EnvironmentItemBinding) : RecyclerView.ViewHolder(binding.root)
}
