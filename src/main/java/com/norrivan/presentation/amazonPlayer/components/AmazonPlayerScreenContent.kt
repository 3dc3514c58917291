/*
 * Draws the player screen and links the player controller to the view model in both directions.
 * Controller callbacks become AmazonPlayerAction values passed to setAction, the view model
 * answers with a new AmazonPlayerState, and recomposition redraws the overlays from it. Transport
 * controls and zoom call the controller directly, while close, track, binge and recommendation
 * choices go through setAction. Zoom, control visibility, the track dialog and the last touch time
 * are local UI state the view model never sees.
 */
package com.norrivan.presentation.amazonPlayer.components

import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract.AmazonPlayerAction
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract.AmazonPlayerState
import com.norrivan.presentation.amazonPlayer.AmazonPlayerController
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.AmazonPlayerTrackAction
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.delay

// Several position updates a second, as the view model's heartbeat check expects.
private const val POSITION_UPDATE_INTERVAL = 250L
// The controls hide once nothing has touched the screen for this long.
private const val CONTROLS_HIDE_DELAY = 5_000L
// InPlaybackRatingV3 carries no display time; the rating shows this long once playback starts.
private const val RATING_DISPLAY_DURATION = 15_000L

/**
 * The player's surface and UI. It builds the controller (each callback is the action of the same
 * meaning), hands it to the view model, initializes it once the player preferences are loaded and
 * drives it from the controls; everything else is drawn from [state].
 */
@Composable
fun AmazonPlayerScreenContent(
    state: AmazonPlayerState,
    setAction: (AmazonPlayerAction) -> Unit
) {
    val context = LocalContext.current
    // Changed only by the controller's onZoomChanged callback; it is not part of the view model
    // state and returns to false if this composable leaves composition.
    var isZoomed by remember { mutableStateOf(false) }
    // Starts true so the controls show on entry; the hide timer below then counts its first five
    // seconds from composition.
    var controlsVisible by remember { mutableStateOf(true) }
    var showTrackDialog by remember { mutableStateOf(false) }
    // Passed as the state object to trackLastInteraction; every new value restarts the hide timer,
    // which is keyed on it.
    val lastInteractionTime = remember { mutableLongStateOf(System.currentTimeMillis()) }

    // remember without keys builds one controller for the composable's life, and its callbacks
    // keep the setAction of the first composition.
    val controller = remember {
        // Every callback except onZoomChanged goes to the view model; onEndCreditsAvailable drops
        // a null instead of sending an action.
        AmazonPlayerController(
            context = context,
            onPlaybackStateChanged = { setAction(AmazonPlayerAction.PlaybackStateChanged(it)) },
            onLoadingStateChanged = { setAction(AmazonPlayerAction.LoadingStateChanged(it)) },
            onPositionChanged = { position, duration -> setAction(AmazonPlayerAction.PositionChanged(position, duration)) },
            onVideoEnded = { setAction(AmazonPlayerAction.VideoEnded) },
            onSkipIntroAvailable = { setAction(AmazonPlayerAction.SkipIntroAvailable(it)) },
            onSkipRecapAvailable = { setAction(AmazonPlayerAction.SkipRecapAvailable(it)) },
            onTracksAvailable = { audios, subtitles, audio, subtitle, enabled ->
                setAction(AmazonPlayerAction.TracksAvailable(audios, subtitles, audio, subtitle, enabled))
            },
            onZoomChanged = { isZoomed = it },
            onBingeDataAvailable = { setAction(AmazonPlayerAction.BingeDataAvailable(it)) },
            onEndCreditsAvailable = { endCredits -> endCredits?.let { setAction(AmazonPlayerAction.EndCreditsAvailable(it)) } },
            onPlayerError = { setAction(AmazonPlayerAction.PlayerError(it)) },
            onContentError = { setAction(AmazonPlayerAction.ContentError(it)) },
            onSubtitleStreamSelected = { setAction(AmazonPlayerAction.SelectSubtitleTrack(it)) }
        )
    }

    LaunchedEffect(controller) {
        // Sent once per controller and before the first updatePosition, so the view model has the
        // controller before any position change it reports.
        setAction(AmazonPlayerAction.SetPlayerController(controller))
        // Polls about four times a second until the composable leaves composition, when
        // cancellation ends the loop at the delay.
        while (true) {
            controller.updatePosition()
            delay(POSITION_UPDATE_INTERVAL)
        }
    }

    // The view model never initializes the controller; the stored subtitle preference must be read first.
    LaunchedEffect(state.playerPreferencesLoaded) {
        // The effect also runs on first composition while the flag is false and then does nothing;
        // each later change of the flag to true calls initialize again.
        if (state.playerPreferencesLoaded) {
            controller.initialize(state.currentPlayContent, state.playerPreferences)
        }
    }

    // Error, kick-out and new-content exits finish the activity without ClosePlayer; the player is
    // released here then (destroy does nothing once ClosePlayer has released it).
    DisposableEffect(controller) {
        onDispose { controller.destroy() }
    }

    // Keyed on both values, so showing the controls or touching the screen cancels the pending
    // countdown and starts a new one: a touch 3 s after the controls appear hides them at 8 s.
    // While they are hidden, nothing is scheduled.
    LaunchedEffect(controlsVisible, lastInteractionTime.longValue) {
        if (controlsVisible) {
            delay(CONTROLS_HIDE_DELAY)
            controlsVisible = false
        }
    }

    // Shown once, from the start of playback; HideRating marks it as shown.
    val rating = state.inPlaybackRatingV3
    // The || showRating keeps this block composed once the rating is up, so a pause does not
    // cancel the 15 s wait; if the whole condition turns false before it ends, the effect is
    // cancelled and HideRating is not sent.
    if (rating != null && !state.hasRatingBeenShown && (state.isPlaying || state.showRating)) {
        LaunchedEffect(Unit) {
            setAction(AmazonPlayerAction.ShowRating)
            delay(RATING_DISPLAY_DURATION)
            setAction(AmazonPlayerAction.HideRating)
        }
    }

    // pointerInput, installed once under the Unit key, feeds touches to lastInteractionTime, while
    // a tap on the box flips controlsVisible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) { awaitPointerEventScope { trackLastInteraction(lastInteractionTime) } }
            .noRippleEffectClickable { controlsVisible = !controlsVisible }
    ) {
        // The factory runs once, handing the new FrameLayout to the controller as its rendering
        // container; with no update block, recomposition leaves the view alone.
        AndroidView(
            factory = { FrameLayout(it).also(controller::setRenderingConfig) },
            modifier = Modifier.fillMaxSize()
        )

        if (state.showRating && rating != null) {
            InPlaybackRatingOverlay(rating)
        }

        val bingeData = state.currentPlayContent?.bingeData
        // The buttons need both the view model flag and binge data on the current content; the
        // timer falls back to defaultActionTimer while bingeTimer is null.
        if (state.showBingeButtons && bingeData != null) {
            AmazonBingeButtons(
                bingeActions = bingeData.actions.toImmutableList(),
                timer = state.bingeTimer ?: bingeData.defaultActionTimer,
                defaultActionId = bingeData.defaultActionId,
                onBingeButtonPressed = { setAction(AmazonPlayerAction.BingeButtonPressed(it)) },
                modifier = Modifier.padding(40.dp)
            )
        }

        // Drawn after the rating and binge buttons, so it lies above them; play/pause picks its
        // call from state.isPlaying of the latest composition.
        AmazonPlayerOverlay(
            visible = controlsVisible,
            isZoomed = isZoomed,
            state = state,
            onClose = { setAction(AmazonPlayerAction.ClosePlayer) },
            onToggleZoom = controller::toggleZoom,
            onPlayPause = { if (state.isPlaying) controller.pause() else controller.play() },
            onRewind = controller::rewind,
            onFastForward = controller::fastForward,
            onSeek = controller::seekTo,
            onShowTrackDialog = { showTrackDialog = true }
        )

        val recommendedItem = state.recommendedItem
        // Background and overlay come after the player controls and cover them. Image, play,
        // credits and close clicks are recorded through trackClick; More Info sends the same
        // navigation action as the image but is not recorded.
        if (state.showRecommendations && recommendedItem != null) {
            // Read from LocalConfiguration, so a configuration change recomposes the overlays with
            // the new device type.
            val deviceType = getDeviceType(LocalConfiguration.current)
            RecommendationsOverlayBackground(
                collectionItem = recommendedItem,
                deviceType = deviceType,
                onImageClicked = trackClick(AmazonPlayerTrackAction.RECOMMENDATION_IMAGE.value) {
                    setAction(AmazonPlayerAction.NavigateToRecommendedItemDetails)
                },
                onClose = trackClick(AmazonPlayerTrackAction.RECOMMENDATION_CLOSE.value) {
                    setAction(AmazonPlayerAction.ClosePlayer)
                }
            )
            RecommendationsOverlay(
                collectionItem = recommendedItem,
                deviceType = deviceType,
                timer = state.recommendationTimer,
                onMoreInfoClicked = { setAction(AmazonPlayerAction.NavigateToRecommendedItemDetails) },
                onPlayClicked = trackClick(AmazonPlayerTrackAction.PLAY_RECOMMENDED.value) {
                    setAction(AmazonPlayerAction.PlayRecommendedItem)
                },
                onWatchCreditsClicked = trackClick(AmazonPlayerTrackAction.WATCH_CREDITS.value) {
                    // Watch Credits ends only the recommendation flow, while close from the
                    // background sends ClosePlayer as the overlay's close button does.
                    setAction(AmazonPlayerAction.StopRecommendationFlow)
                },
                modifier = Modifier.fillMaxSize()
            )
        }

        // Choices go to the view model and the dialog stays up until onDismiss clears
        // showTrackDialog; subtitle picks use the same action as the controller's
        // onSubtitleStreamSelected.
        if (showTrackDialog) {
            AmazonTrackSelectionDialog(
                audioStreams = state.audioStreams.toImmutableList(),
                subtitleStreams = state.subtitleStreams.toImmutableList(),
                selectedAudioStream = state.selectedAudioStream,
                selectedSubtitleStream = state.selectedSubtitleStream,
                isSubtitlesEnabled = state.isSubtitlesEnabled,
                onAudioStreamSelected = { setAction(AmazonPlayerAction.SelectAudioTrack(it)) },
                onSubtitleStreamSelected = { setAction(AmazonPlayerAction.SelectSubtitleTrack(it)) },
                onDismiss = { showTrackDialog = false }
            )
        }
    }
}
