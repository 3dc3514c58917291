/*
 * Declares the movie player's view model contract, extending the shared player contract with
 * recommendation and binge-playback state exposed as observable flows, plus commands the UI calls
 * to play, stop or reset those flows.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.playFlowActions.BingeData
import com.norrivan.presentationcommon.player.PlayerContract
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface MoviePlayerContract {

    interface ViewModel : PlayerContract.ViewModel {
        val recommendationFlowTimer: StateFlow<Int>
        /**
         * Typed as a SharedFlow rather than a StateFlow, so collectors receive emissions as events
         * and are not promised a current value when they subscribe.
         */
        val shouldStartRecommendationFlow: SharedFlow<Boolean>
        val recommendedItem: StateFlow<CollectionItem?>
        val wasRecommendedItemPlayed: StateFlow<Boolean>


        val bingeTimer: StateFlow<Int>
        val bingeData: StateFlow<BingeData?>


        val wasRecommendedHeroImageClicked: StateFlow<Boolean>


        fun stopRecommendationFlow()
        fun resetBingeFlow()
        fun stopBingeFlow()
        fun onBingeButtonPressed(continuationContext: String)
        fun playRecommendedItem()
        fun onRecommendedHeroImageClicked()
    }
}
