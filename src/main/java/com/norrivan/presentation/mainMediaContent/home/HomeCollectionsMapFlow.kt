/*
 * A cold Flow that routes every collection of the upstream paging flow through
 * HomeCollectionsMapCollector, so the per-item loading runs each time it is collected.
 */
package com.norrivan.presentation.mainMediaContent.home

import androidx.paging.PagingData
import com.norrivan.domain.model.HomeCollection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HomeCollectionsMapFlow(
    private val upstream: Flow<PagingData<HomeCollection>>,
    private val viewModel: HomeViewModel
) : Flow<PagingData<HomeCollection>> {
    override suspend fun collect(collector: FlowCollector<PagingData<HomeCollection>>) {
        // A new collector is created for each collect call, so no state is kept between
        // collections.
        upstream.collect(HomeCollectionsMapCollector(downstream = collector, viewModel = viewModel))
    }
}
