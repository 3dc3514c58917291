/*
 * Declares the player screen's view-model contract. StateFlows hold current UI state such as
 * loading, titles, dialog visibility and skip or binge buttons. SharedFlows carry one-off events
 * such as starting playback, seeking, closing or navigating. The view layer reports player
 * lifecycle and user actions through the methods, and the view model answers through these flows.
 * PlayerTuple and BitmovinTuple bundle a stream with its play content for the startPlay and
 * bitmovinVideoArguments events.
 */
package com.norrivan.presentationcommon.player

import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface PlayerContract {

    interface ViewModel {

        val isLoading: StateFlow<Boolean>
        val showPlayerErrorDialog: SharedFlow<Boolean>
        val streamId: StateFlow<String?>
        val streamUrl: StateFlow<String?>
        val streamUrlExceptionList: StateFlow<List<String>>
        val title: StateFlow<String?>
        val subTitle: StateFlow<String?>
        val showStreamSelectionDialog: StateFlow<Boolean>
        val showTrackSelectionDialog: StateFlow<Boolean>
        val showSkipButton: StateFlow<Boolean>
        val kickOut: StateFlow<String?>
        val skipButtonText: StateFlow<String?>
        val showBingeButtons: StateFlow<Boolean>
        val isSubtitlesEnabled : StateFlow<Boolean>
        /**
         * Unlike the other members, this is a plain value that is read directly rather than
         * collected.
         */
        val isQaEnabled: Boolean
        val playerReady: SharedFlow<Unit>
        val startPlay: SharedFlow<PlayerTuple>
        val bitmovinVideoArguments: SharedFlow<BitmovinTuple>
        val movePlayerToPosition: SharedFlow<Long>
        val closePlayer: SharedFlow<Unit>
        val navigateToChoosePlan: SharedFlow<PlayFlowAction?>
        val shouldContinuePlay: SharedFlow<Unit>
        val navigateToLogin: SharedFlow<PlayFlowAction?>
        val navigateBack: SharedFlow<PlayFlowAction?>

        fun onResume()
        fun onDrmException()
        /**
         * Both parameters have defaults, so a call with no arguments passes a null stream and
         * resets the position.
         */
        fun preparePlayback(stream: EpixStream? = null, shouldResetPosition: Boolean = true)
        fun onSkipButtonClicked()
        fun onPlayerReady()
        fun pause()
        fun onStreamLoaded()
        fun onVideoEnded()
        fun hideLoading()
        fun showLoading()
        fun onPlayerError(responseCode: Int)
        fun toggleMultiTrackSelectionDialogVisibility()
        fun toggleStreamSelectionDialogVisibility()
        fun saveCaptionsVisibility(isVisible: Boolean)
        fun logStreamError(errorCode: Int)
        fun onPlayerPositionUpdate(playerPosition: Long)
        fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean)
        fun onBackButtonClicked()
    }

    /**
     * shouldResetPosition defaults to true, the same default that preparePlayback uses.
     */
    data class PlayerTuple(
        val epixStream: EpixStream,
        val playContent: PlayContent,
        val shouldResetPosition: Boolean = true
    )

    data class BitmovinTuple(
        val playContent: PlayContent,
        val stream: EpixStream
    )
}
