/*
 * Forwards each countdown value from the recommendation timer into the view model's
 * recommendationFlowTimer.
 */
package com.norrivan.presentation.player.movie

import kotlinx.coroutines.flow.FlowCollector

internal class RecommendationTimerCollector(
    private val viewModel: MoviePlayerViewModel
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        viewModel.recommendationFlowTimer.emit(value)
    }
}
