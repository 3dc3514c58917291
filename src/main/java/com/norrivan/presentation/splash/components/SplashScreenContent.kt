/*
 * Renders the splash screen as a full-screen video or, when the state has no video, a centred
 * logo, with an optional dimmed age-restriction overlay. The video path builds a SplashVideoView
 * from a raw resource and polls its playback position once a second into saveable state. When the
 * player is prepared again, it seeks back to that position. When the video finishes,
 * SplashVideoEnded is sent through setAction, so the caller's state decides what comes next.
 */
package com.norrivan.presentation.splash.components

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.norrivan.presentation.R
import com.norrivan.presentation.splash.SplashContract.SplashAction
import com.norrivan.presentation.splash.SplashContract.SplashState
import com.norrivan.presentation.splash.SplashVideoView
import com.norrivan.presentationcommon.getActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreenContent(
    state: SplashState,
    shouldPlaySound: Boolean,
    setAction: (SplashAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize()) {
        if (state.showVideo) {
            SplashVideo(shouldPlaySound = shouldPlaySound, setAction = setAction)
        } else {
            Image(
                painter = painterResource(R.drawable.splash_logo),
                contentDescription = stringResource(R.string.splash_logo_content_description),
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
    // The overlay is emitted after the content Box as its sibling, not inside it.
    if (state.showAgeRestrictionOverlay) {
        // Soft background overlay (not fully opaque)
        Box(
            modifier =
                Modifier.fillMaxSize()
                    .background(
                        brush =
                            Brush.verticalGradient(
                                colors =
                                    listOf(
                                        Color.White.copy(alpha = 0.15f),
                                        Color.White.copy(alpha = 0.25f),
                                        Color.White.copy(alpha = 0.15f),
                                    )
                            )
                    )
                    .background(Color.Black.copy(alpha = 0.4f))
                    .blur(12.dp)
        )

        AgeRestrictionOverlay()
    }
}

@Composable
private fun SplashVideo(shouldPlaySound: Boolean, setAction: (SplashAction) -> Unit) {
    // Holds the playback position in milliseconds; rememberSaveable keeps it across configuration
    // changes, and it starts at 0 so a first launch plays from the beginning.
    val state = rememberSaveable { mutableIntStateOf(0) }
    val context = LocalContext.current
    val activity = context.getActivity()
    val packageName = activity?.packageName ?: ""
    val scope = rememberCoroutineScope()
    val view = buildVideoView(context, packageName, state.intValue, shouldPlaySound, setAction)
    AndroidView(
        factory = {
            // Save the playback position every second so playback can resume from it
            scope.launch {
                // The loop runs in the composition's coroutine scope, so it is cancelled when
                // SplashVideo leaves the composition. The saved value can lag the real position by
                // up to a second: at 3.7 s it may still hold 3000.
                while (true) {
                    delay(1000)
                    state.intValue = view.currentPosition
                }
            }
            view
        },
        modifier = Modifier.fillMaxSize(),
    )
}

private fun buildVideoView(
    context: Context,
    packageName: String,
    lastPosition: Int,
    shouldPlaySound: Boolean,
    setAction: (SplashAction) -> Unit,
): SplashVideoView =
    SplashVideoView(context).apply {
        // The URI names the raw resource inside the app's own package, which is why the activity's
        // package name is read above.
        setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.app_splash_video}"))
        setOnPreparedListener { mediaPlayer: MediaPlayer ->
            if (!shouldPlaySound) {
                // Zero volume on both channels silences the audio while the video keeps playing.
                mediaPlayer.setVolume(0f, 0f)
            }
            // Starting is deferred to the seek-complete callback so playback begins at the
            // restored position; with lastPosition 0 it seeks to the start and plays from there.
            mediaPlayer.seekTo(lastPosition)
            mediaPlayer.setOnSeekCompleteListener { player -> player.start() }
        }
        // Reports the end of the video so the caller can move past the splash state.
        setOnCompletionListener { setAction(SplashAction.SplashVideoEnded) }
    }
