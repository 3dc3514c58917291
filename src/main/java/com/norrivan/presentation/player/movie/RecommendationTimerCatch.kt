package com.norrivan.presentation.player.movie

import kotlinx.coroutines.flow.FlowCollector

// Completion action of the recommendation timer; a null cause means the countdown finished normally
internal class RecommendationTimerCatch(
    private val viewModel: MoviePlayerViewModel
) : suspend (FlowCollector<Int>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Int>, value: Throwable?) {
        // Skipped if the recommendation flow was switched off meanwhile or the countdown ended by
        // cancellation or error.
        if (viewModel.shouldStartRecommendationFlow.value && value == null) {
            viewModel.playRecommendedItem()
            viewModel.trackRecommendationTimerCompleted()
        }
    }
}
