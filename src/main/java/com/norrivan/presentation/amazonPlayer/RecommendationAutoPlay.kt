package com.norrivan.presentation.amazonPlayer

import com.norrivan.presentation.core.datadogTracking.AmazonPlayerTrackAction

/**
 * Service responsible for handling auto-play when countdown completes.
 * Tracks the auto-play action and plays the recommended item.
 */
class RecommendationAutoPlay(private val viewModel: AmazonPlayerViewModel) {
    suspend fun onCompletion(exception: Throwable?) {
        // The cast throws if the state is any other type.
        val showRecommendations =
            (viewModel.uiState.value as AmazonPlayerContract.AmazonPlayerState).showRecommendations

        // A non-null exception means the countdown was cancelled or failed, so nothing plays.
        if (showRecommendations && exception == null) {
            viewModel.trackAction(AmazonPlayerTrackAction.RECOMMENDATION_AUTO_PLAY)
            viewModel.playRecommendedItem()
        }
    }
}
