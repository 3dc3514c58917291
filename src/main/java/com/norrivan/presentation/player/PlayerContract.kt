/*
 * Defines how the player screen and its view model talk to each other. The view model exposes
 * screen state as observable fields, one-shot events as SingleLiveEvent and playback progress
 * through Rx subjects. The view and PlayerEventListener report playback changes back through the
 * methods. PlayerTuple pairs a stream with its content to start playback, and BitmovinTuple pairs
 * content with a live flag.
 */
package com.norrivan.presentation.player

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.subjects.PublishSubject

interface PlayerContract {

    data class PlayerTuple(
        val epixStream: EpixStream,
        val playContent: PlayContent,
    )

    data class BitmovinTuple(
        val isLive: Boolean,
        val playContent: PlayContent,
    )

    interface ViewModel {
        val startPlay: LiveData<PlayerTuple>
        val movePlayerPosition: SingleLiveEvent<Long>
        val bitmovinVideoArguments: SingleLiveEvent<BitmovinTuple>
        val showSkipButton: ObservableField<Boolean>
        val skipButtonText: ObservableField<String>
        val title: ObservableField<String>
        val subTitle: ObservableField<String>
        val isLoading: ObservableField<Boolean>
        val hideSubtitles: SingleLiveEvent<Boolean>
        val showPlayerErrorDialog: SingleLiveEvent<Boolean>
        val closePlayer: SingleLiveEvent<Boolean>
        val navigateBack: SingleLiveEvent<PlayFlowAction>
        val playerReady: SingleLiveEvent<Boolean>
        val kickOut: SingleLiveEvent<String>
        /**
         * These are PublishSubjects, so a subscriber sees only the values emitted after it
         * subscribes.
         */
        val positionUpdated: PublishSubject<Long>
        val videoEnded: PublishSubject<Unit>

        fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean)
        fun preparePlayback()
        fun showLoading()
        fun hideLoading()
        fun onPlayerReady()
        /**
         * Receives the HTTP response code when a stream request fails; other playback failures go
         * to onDrmException.
         */
        fun onPlayerError(responseCode: Int)
        fun seeking()
        fun pause()
        fun onDrmException()
        fun saveCaptionsVisibility(isVisible: Boolean)
        fun onSkipButtonClicked()
        fun onBackButtonClicked()
    }
}
