package com.norrivan.presentation.core.loading

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps this adapter between a [refresh] adapter, which follows the refresh load state,
 * and a [footer] adapter, which follows the append load state (next list page loading).
 */
fun <T : Any, VH : RecyclerView.ViewHolder> PagingDataAdapter<T, VH>.withLoadStateRefreshAndFooter(
    refresh: CollectionLoadStateAdapter,
    footer: CollectionLoadStateAdapter
): ConcatAdapter {
    // Runs on every load state change, so both adapters always mirror the latest refresh and
    // append states.
    addLoadStateListener { loadState ->
        refresh.setLoadState(loadState.refresh)
        footer.setLoadState(loadState.append)
    }
    // Order fixes layout: refresh indicator above the items, footer below them.
    return ConcatAdapter(refresh, this, footer)
}
