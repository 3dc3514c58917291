/*
 * Builds the phone startup screen. The background is either a looping trailer in a VideoView or a
 * portrait image. Over it sit a bottom gradient, the logo, a sound toggle with a Browse link, and
 * a footer chosen by loading and age-restriction flags. All input arrives through StartupState,
 * and every user gesture leaves as a StartupAction through setAction. The screen holds no state of
 * its own except the MediaPlayer and a saved playback position. The player appears only after the
 * VideoView finishes preparing, so the volume and seek effects are keyed on it and on
 * isSoundEnabled. That lets them run again once the player exists.
 */
package com.norrivan.presentation.startup.components

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.StartupTrackAction
import com.norrivan.presentation.startup.StartupContract
import com.norrivan.presentation.startup.StartupContract.StartupAction
import com.norrivan.presentation.startup.StartupContract.StartupState
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun StartupPhoneScreenContent(
    state: StartupState,
    setAction: (StartupContract.StartupAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is read during composition because the AndroidView factory lambda below runs
    // outside a composable scope and cannot read LocalContext itself.
    val context = LocalContext.current
    // This stays null until the VideoView's prepared listener publishes the player. Code reading
    // it must tolerate null, which is why every use below goes through ?. calls.
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // The position uses rememberSaveable so it survives configuration changes. The MediaPlayer
    // uses only remember, so after recreation a fresh player is prepared and the effect below
    // seeks it back to this saved position.
    val currentPosition = rememberSaveable { mutableIntStateOf(0) }

    // Update the video's volume when the sound is toggled
    LaunchedEffect(state.isSoundEnabled) {
        // On first composition the player is usually still null, so this call does nothing. The
        // effect keyed on mediaPlayer.value then applies the volume once the player arrives.
        setVideoVolume(mediaPlayer.value, state.isSoundEnabled)
    }

    // Restore the video's playback position and volume when the media player is set
    LaunchedEffect(mediaPlayer.value) {
        // This effect runs each time a new player is published. On a first launch the saved
        // position is 0, so it plays from the start; after a pause or recreation it jumps to the
        // stored millisecond offset.
        mediaPlayer.value?.seekTo(currentPosition.intValue)
        // The volume is reapplied here because a newly prepared player starts at full volume
        // regardless of isSoundEnabled.
        setVideoVolume(mediaPlayer.value, state.isSoundEnabled)
    }

    // Manage video lifecycle events
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The resume event only dispatches an action; the paused player is not restarted
                // in this handler.
                setAction.invoke(StartupAction.OnResume)
            }

            Lifecycle.Event.ON_PAUSE -> {
                try {
                    // MediaPlayer throws IllegalStateException from currentPosition or pause()
                    // when it is in an invalid state. In that case the catch below stores 0, so
                    // the next player starts from the beginning.
                    currentPosition.intValue = mediaPlayer.value?.currentPosition ?: 0
                    mediaPlayer.value?.pause()
                } catch (icse: IllegalStateException) {
                    // Reset to 0 the time stamp
                    currentPosition.intValue = 0
                }
            }

            else -> {}
        }
    }

    // Children of this Box are drawn in declaration order: background media first, then the
    // gradient, then the logo, then the control column on top. Reordering them changes what covers
    // what.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = background3),
    ) {
        // Display background content (image or video)
        if (state.startupVideoUrl.isNotEmpty() && state.shouldShowTrailer) {
            // AndroidView calls the factory only when the view is first created. With no update
            // block, later changes to startupVideoUrl are not pushed into an existing VideoView.
            AndroidView(
                factory = {
                    createVideoView(
                        context = context,
                        url = state.startupVideoUrl,
                        setMediaPlayer = { mediaPlayer.value = it },
                        onErrorAction = { setAction(StartupAction.SetBackgroundImage) },
                    )
                },
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // This branch is used when there is no trailer URL or the trailer is disabled, so the
            // portrait image fills the screen instead of the video.
            SubcomposeAsyncImage(
                model = state.portraitImage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Bottom Gradient Background overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction = 0.33f)
                .align(alignment = Alignment.BottomCenter)
                .background(
                    brush = Brush.verticalGradient(
                        0.0f to background3.copy(alpha = 0.0f),
                        0.1f to background3.copy(alpha = 0.3f),
                        0.2f to background3.copy(alpha = 0.5f),
                        0.3f to background3.copy(alpha = 0.7f),
                        0.7f to background3.copy(alpha = 0.9f),
                        1.0f to background3,
                    ),
                ),
        )

        // Epix Logo
        SubcomposeAsyncImage(
            model = state.logoUrl,
            contentDescription = null,
            modifier = Modifier
                .align(alignment = Alignment.TopCenter)
                .padding(top = 34.dp)
                .fillMaxWidth()
                .height(35.dp),
        )

        // Sound & Browse Controls
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // The row's top padding of 34dp and height of 35dp match the logo box, so the sound
            // icon and Browse link line up vertically with the logo. SpaceBetween on the parent
            // column pushes this row to the top and the footer to the bottom.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 34.dp)
                    .height(35.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Sound On / Off Image
                if (state.startupVideoUrl.isNotEmpty() && state.shouldShowTrailer) {
                    // The sound icon uses the same condition as the video branch above, so the
                    // toggle appears only when a trailer is actually playing.
                    Image(
                        painter = painterResource(
                            id = if (state.isSoundEnabled) {
                                R.drawable.ic_sound_on
                            } else {
                                R.drawable.ic_sound_off
                            },
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .clickable {
                                // The toggle does not change the volume directly. The resulting
                                // state change in isSoundEnabled triggers the effect keyed on it,
                                // which calls setVideoVolume.
                                setAction.invoke(StartupAction.ToggleSound)
                            },
                    )
                }

                // Browse Button
                Text(
                    text = "Browse",
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .clickable(
                            onClick = trackClick(
                                StartupTrackAction.BROWSE.value,
                            ) {
                                // trackClick wraps the handler so Datadog records a click action
                                // under the BROWSE name before the block runs. The other tracked
                                // clicks in this file use the same pattern.
                                setAction.invoke(StartupAction.BrowseClicked)
                            },
                        ),
                    color = accent2,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                )
            }

            // Footer
            if (!state.isSessionLoading) {
                // The whole footer is withheld while the session is loading. Once loading ends,
                // isAgeRestricted picks between the subscribe/login/restore footer and the
                // login-only restricted footer.
                if (!state.isAgeRestricted) {
                    // Display normal footer
                    StartupFooter(
                        state = state,
                        setAction = setAction,
                    )
                } else {
                    // Display footer for age restricted content
                    StartupFooterAgeRestricted(
                        setAction = setAction,
                    )
                }
            }
        }
    }
}

@Composable
private fun StartupFooter(
    state: StartupState,
    setAction: (StartupContract.StartupAction) -> Unit,
) {
    // The fixed 176dp height reserves the footer's space even if its text wraps differently.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(height = 176.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Button(
            onClick = trackClick(
                StartupTrackAction.SUBSCRIBE.value,
            ) {
                setAction(StartupAction.RestorePurchase)
            },
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .fillMaxWidth()
                .height(height = 48.dp),
            shape = RoundedCornerShape(34.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = accent1b,
            ),
        ) {
            // An empty subscribeButtonText falls back to the bundled string resource, so the
            // button is never blank.
            Text(
                text = state.subscribeButtonText.ifEmpty { stringResource(R.string.startup_subscribe_cta) },
                color = background2,
                style = MaterialTheme.typography.displaySmall.copy(
                    fontWeight = FontWeight.Normal,
                ),
            )
        }

        VerticalSpacer12dp()

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.startup_subscriber),
                color = accent2,
                style = MaterialTheme.typography.bodySmall,
            )

            HorizontalSpacer4dp()

            // The login label and arrow share one clickable Row, so both form a single tap target.
            // The preceding subscriber text is not clickable.
            Row(
                modifier = Modifier
                    .clickable(
                        onClick = trackClick(
                            StartupTrackAction.LOGIN.value,
                        ) {
                            setAction.invoke(StartupAction.LoginButtonClicked)
                        },
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.startup_login),
                    color = accent2,
                    style = MaterialTheme.typography.titleSmall,
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_right),
                    contentDescription = null,
                )
            }
        }

        VerticalSpacer12dp()

        // This link is tracked under RESTORE_PURCHASE and dispatches RestorePurchase through
        // setAction.
        Text(
            text = stringResource(R.string.startup_restore_purchase),
            modifier = Modifier.clickable(
                onClick = trackClick(
                    StartupTrackAction.RESTORE_PURCHASE.value,
                ) {
                    setAction(StartupAction.RestorePurchase)
                },
            ),
            color = accent2,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

@Composable
private fun StartupFooterAgeRestricted(
    setAction: (StartupContract.StartupAction) -> Unit,
) {
    // The age-restricted footer has no fixed height, unlike StartupFooter; its size follows its
    // two texts, the button and the trailing spacer.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.startup_age_restricted_top_text),
            style = TextStyle(
                color = accent5,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                lineHeight = 28.sp,
            ),
        )

        VerticalSpacer16dp()

        Text(
            text = stringResource(R.string.startup_age_restricted_bottom_text),
            style = TextStyle(
                color = accent5,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = clanOt,
                lineHeight = 22.sp,
            ),
        )

        VerticalSpacer24dp()

        // This button reports under the same LOGIN tracking name and sends the same
        // LoginButtonClicked action as the login link in the regular footer.
        EpixButton(
            text = stringResource(R.string.startup_login),
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = accent5,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            ),
            hasBorder = true,
            backgroundColor = Color.Transparent,
            enabledTextColor = accent5,
            doOnClick = trackClick(
                StartupTrackAction.LOGIN.value,
            ) {
                setAction(StartupAction.LoginButtonClicked)
            },
        )

        // The 48dp spacer keeps the button clear of the bottom edge, since this column has no
        // bottom padding of its own.
        VerticalSpacer48dp()
    }
}

// Function to create a VideoView with set parameters
private fun createVideoView(
    context: Context,
    url: String,
    setMediaPlayer: (MediaPlayer) -> Unit,
    onErrorAction: () -> Unit,
): VideoView {
    // VideoView prepares the URI asynchronously. Nothing plays and no player is published until
    // the prepared listener fires.
    return VideoView(context).apply {
        setVideoURI(Uri.parse(url))
        // The player is handed to Compose before start(). That publication triggers the seek and
        // volume effect, so playback begins and then jumps to the saved position.
        setOnPreparedListener { mediaPlayer: MediaPlayer ->
            setMediaPlayer(mediaPlayer)
            mediaPlayer.start()
            // Looping makes the player restart at the end instead of stopping, so the background
            // video never ends on its own.
            mediaPlayer.isLooping = true // Set looping to true after preparing
        }
        setOnErrorListener { _, _, _ ->
            onErrorAction()
            // Returning true marks the error as handled, so VideoView does not fall back to its
            // own error handling. The screen instead reacts to the SetBackgroundImage action.
            true // Return true if the onError is handled, false otherwise
        }
    }
}

// Function to set volume for video content
private fun setVideoVolume(mediaPlayer: MediaPlayer?, isSoundEnabled: Boolean) {
    // Sound maps to full volume 1.0f and muted maps to 0.0f; the same value goes to both the left
    // and right channels.
    val volume = if (isSoundEnabled) 1.0f else 0.0f
    // With a null player, before preparation or with no video shown, this is a no-op. The
    // player-keyed effect reapplies the volume later.
    mediaPlayer?.setVolume(volume, volume)
}

@Preview()
@Composable
private fun StartupPhoneScreenContentPreview() {
    EpixTheme {
    }
}
