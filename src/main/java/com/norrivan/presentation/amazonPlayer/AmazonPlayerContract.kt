/*
 * Defines the player screen's contract as three kinds of value: one immutable state snapshot, a
 * sealed set of incoming actions, and a sealed set of outgoing effects. The state's defaults
 * describe a screen before any playback data arrives. It starts loading, has zero position and
 * duration, empty track lists, and no content, preferences or rating. Both sealed hierarchies are
 * closed, so a `when` over either of them can be exhaustive. Adding a subclass means every
 * exhaustive `when` over that hierarchy must handle the new case.
 */
package com.norrivan.presentation.amazonPlayer

import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.TimedTextStream
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.InPlaybackRatingV3
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

/**
 * Contract defining the state, actions, and side effects for the Amazon Player.
 */
interface AmazonPlayerContract {

    /**
     * Represents the UI state of the Amazon Player.
     * @param currentPosition The current position in the video.
     * @param duration The total duration of the video.
     * @param skipIntro Current skip intro information (if available).
     * @param skipRecap Current skip recap information (if available).
     * @param audioStreams Available audio tracks.
     * @param subtitleStreams Available subtitle tracks.
     */

    data class AmazonPlayerState(
        val currentPlayContent: PlayContent? = null,
        val pendingPlayContent: PlayContent? = null,
        val isPlaying: Boolean = false,
        val isLoading: Boolean = true,
        val currentPosition: Long = 0L,
        val duration: Long = 0L,
        val skipIntro: AmazonSkipIntro? = null,
        val skipRecap: AmazonSkipRecap? = null,
        val showBingeButtons: Boolean = false,
        val bingeTimer: Int? = null,
        val showRecommendations: Boolean = false,
        val recommendedItem: CollectionItem? = null,
        val recommendationTimer: Int? = null,
        val audioStreams: List<AudioStream> = emptyList(),
        val subtitleStreams: List<TimedTextStream> = emptyList(),
        val selectedAudioStream: AudioStream? = null,
        val selectedSubtitleStream: com.amazon.video.sdk.stream.TimedTextStream? = null,
        val isSubtitlesEnabled: Boolean = false,
        val inPlaybackRatingV3: InPlaybackRatingV3? = null,
        val showRating: Boolean = false,
        val hasRatingBeenShown: Boolean = false,
        val isInPictureInPictureMode: Boolean = false,
        val playerPreferences: PlayerPreferences? = null,
        val playerPreferencesLoaded: Boolean = false
    ) : UiState

    /**
     * Represents a user action in the Amazon Player.
     */
    sealed class AmazonPlayerAction : ViewAction {
        /**
         * The error text travels as a plain String. ContentError below has the same shape, so the
         * two are told apart only by their type.
         */
        data class PlayerError(val error: String) : AmazonPlayerAction()
        data class PlaybackStateChanged(val isPlaying: Boolean) : AmazonPlayerAction()
        data class LoadingStateChanged(val isLoading: Boolean) : AmazonPlayerAction()
        /**
         * Position and duration arrive together in one action, matching the paired currentPosition
         * and duration fields in the state.
         */
        data class PositionChanged(val position: Long, val duration: Long) : AmazonPlayerAction()
        /**
         * The payload is nullable, so a null value is a legal event and matches the nullable
         * skipIntro field in the state.
         */
        data class SkipIntroAvailable(val skipIntro: AmazonSkipIntro?) : AmazonPlayerAction()
        data class SkipRecapAvailable(val skipRecap: AmazonSkipRecap?) : AmazonPlayerAction()
        /**
         * The binge payload is nullable, like the skip actions. The state has no field that holds
         * it, only showBingeButtons and bingeTimer.
         */
        data class BingeDataAvailable(val bingeData: AmazonBingeData?) : AmazonPlayerAction()
        data object VideoEnded : AmazonPlayerAction()
        /**
         * ShowRating and HideRating carry no payload. They pair with the state's showRating flag,
         * which is separate from hasRatingBeenShown.
         */
        data object ShowRating : AmazonPlayerAction()
        data object HideRating : AmazonPlayerAction()
        /**
         * Carries the new mode as a Boolean, mirroring isInPictureInPictureMode in the state.
         */
        data class PictureInPictureModeChanged(val isInPictureInPictureMode: Boolean) : AmazonPlayerAction()
        data object PipPause : AmazonPlayerAction()
        data object PipPlay : AmazonPlayerAction()
        data object PlayRecommendedItem : AmazonPlayerAction()
        data object NavigateToRecommendedItemDetails : AmazonPlayerAction()
        data object StopRecommendationFlow : AmazonPlayerAction()
        data class BingeButtonPressed(val continuationContext: String) : AmazonPlayerAction()
        /**
         * Unlike the skip and binge actions, the end-credits payload is non-null.
         */
        data class EndCreditsAvailable(val endCredits: AmazonEndCredits) : AmazonPlayerAction()
        data object ClosePlayer : AmazonPlayerAction()
        /**
         * Hands a controller in through an action. The state has no controller field, so the
         * controller is not held in AmazonPlayerState.
         */
        data class SetPlayerController(val controller: AmazonPlayerController) : AmazonPlayerAction()
        data class SelectAudioTrack(val stream: AudioStream) : AmazonPlayerAction()
        /**
         * The stream is nullable, matching the state's nullable selectedSubtitleStream, whereas
         * SelectAudioTrack requires a stream.
         */
        data class SelectSubtitleTrack(val stream: TimedTextStream?) : AmazonPlayerAction()
        /**
         * Its five fields share names with five state fields, so a single action can carry the
         * complete track setup at once.
         */
        data class TracksAvailable(
            val audioStreams: List<AudioStream>,
            val subtitleStreams: List<TimedTextStream>,
            val selectedAudioStream: AudioStream?,
            val selectedSubtitleStream: TimedTextStream?,
            val isSubtitlesEnabled: Boolean
        ) : AmazonPlayerAction()
        data class ContentError(val error: String) : AmazonPlayerAction()
    }

    /**
     * Represents a one-time side effect in the Amazon Player.
     */
    sealed class AmazonPlayerEffect : ViewSideEffect {
        /**
         * recommendedItem defaults to null, so this effect can be built from the content alone.
         */
        data class LoadNewContent(
            val playContent: PlayContent,
            val recommendedItem: CollectionItem? = null
        ): AmazonPlayerEffect()

        data class KickOut(val message: String): AmazonPlayerEffect()
        
        data object NavigateToChoosePlan : AmazonPlayerEffect()
        
        data object NavigateToLogin : AmazonPlayerEffect()
        
        data object ClosePlayer : AmazonPlayerEffect()
        
        data object ClosePlayerWithGeneralError : AmazonPlayerEffect()

        /**
         * Carries an id and type, whereas the action of the same name carries no payload.
         */
        data class NavigateToRecommendedItemDetails(val id: String, val type: CollectionItemType) : AmazonPlayerEffect()
    }
}
