/*
 * Compares a playback position against the binge and recommendation thresholds and drives the view
 * model's flows from the result. The binge flow starts once the position passes bingeShowAt,
 * unless it was canceled, and resets before that point. The recommendation flow starts in a
 * coroutine whose errors go to the view model's error handler.
 */
package com.norrivan.presentation.player.movie

import androidx.lifecycle.viewModelScope
import com.norrivan.presentationcommon.builders.runCoroutine

internal class BingeAndRecommendationCheck(private val viewModel: MoviePlayerViewModel) {
    fun check(currentPosition: Long) {
        viewModel.currentPlayContent.bingeData?.let {
            val showBingeAt = it.bingeShowAt
            if (currentPosition > showBingeAt && !viewModel.bingeCanceled)
                viewModel.startBingeFlow()
            else if (currentPosition < showBingeAt)
                viewModel.resetBingeFlow()
        }

        viewModel.timeToShowRecommendation?.let {
            if (currentPosition > it && !viewModel.shouldStartRecommendationFlow.value && !viewModel.recommendationsFlowCanceled) {
                viewModel.viewModelScope.runCoroutine({
                    viewModel.getRecommendedCollectionItem()
                    viewModel.shouldStartRecommendationFlow.value = true
                    viewModel.startRecommendationFlowTimer()
                    viewModel.trackStartRecommendationFlow()
                }, ErrorHandlerCallback(viewModel.errorHandler))
            }
        }
    }
}
