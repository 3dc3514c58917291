/*
 * Draws a fading control overlay on top of video: a dimmed backdrop, back and zoom buttons, the
 * content title, a centred rewind/play/fast-forward row, a seekbar with time labels and an
 * optional track-selection button. AmazonPlayerOverlay reads playback fields from
 * AmazonPlayerContract state and owns no player logic. Every tap is forwarded to a caller callback
 * wrapped by trackClick, which attaches a named AmazonPlayerTrackAction. PlayerSeekbar keeps its
 * own slider state so that a drag is not overwritten by incoming positions, and it calls onSeek
 * only when the drag ends. formatTime turns milliseconds into the clock text shown under the
 * slider.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract
import com.norrivan.presentation.core.datadogTracking.AmazonPlayerTrackAction
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt
import kotlin.math.abs
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState

/**
 * Lays out the overlay as stacked layers in one full-size Box, each aligned to a corner or edge.
 * It shows state and invokes callbacks, but it never changes state itself. Visibility and zoom
 * come in as separate flags rather than from state.
 */
@Composable
fun AmazonPlayerOverlay(
    visible: Boolean,
    isZoomed: Boolean,
    state: AmazonPlayerContract.AmazonPlayerState,
    onClose: () -> Unit,
    onToggleZoom: () -> Unit,
    onPlayPause: () -> Unit,
    onRewind: () -> Unit,
    onFastForward: () -> Unit,
    onSeek: (Long) -> Unit,
    onShowTrackDialog: () -> Unit,
    modifier: Modifier = Modifier
) {
    // When visible turns false, the content leaves composition once the fade-out ends.
    // PlayerSeekbar's remembered drag state is therefore rebuilt from the current position each
    // time the overlay reappears.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Box draws its children in declaration order, so the dimmer declared first lies beneath
        // every control that follows.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Background dimmer
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(background3.copy(alpha = 0.6f))
            )

            // Back button - Top Left
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 40.dp, top = 16.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable(onClick = trackClick(AmazonPlayerTrackAction.BACK.value, onClick = onClose)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(24.dp),
                    tint = accent2
                )
            }

            // Title and Subtitle - Top Center
            state.currentPlayContent?.let { content ->
                Column(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(horizontal = 72.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The title is limited to one line, and the 72dp horizontal padding keeps it
                    // clear of the 40dp corner buttons on both sides.
                    Text(
                        text = content.title,
                        color = accent2,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        maxLines = 1
                    )
                    // The subtitle and its 4dp gap are added only for a non-empty subtitle, so a
                    // title-only item has no stray spacing below it.
                    if (content.subTitle.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = content.subTitle,
                            color = accent2,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            maxLines = 1
                        )
                    }
                }
            }

            // Resize button - Top Right
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 16.dp, end = 40.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable(
                        onClick = trackClick(
                            if (isZoomed) AmazonPlayerTrackAction.ZOOM_NATIVE.value
                            else AmazonPlayerTrackAction.ZOOM_FULLSCREEN.value,
                            onClick = onToggleZoom
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The tint switches to accent1b while zoomed to mark the active mode. The tracked
                // action name is chosen from the current isZoomed: a tap while zoomed is logged as
                // ZOOM_NATIVE, otherwise as ZOOM_FULLSCREEN.
                Icon(
                    painter = painterResource(id = R.drawable.ic_expand),
                    contentDescription = "Resize",
                    modifier = Modifier.size(24.dp),
                    tint = if (isZoomed) accent1b else accent2
                )
            }

            // Center controls - Rewind, Play/Pause, Fast Forward
            PlayerControls(
                modifier = Modifier.align(Alignment.Center),
                isPlaying = state.isPlaying,
                isLoading = state.isLoading,
                onPlayPause = onPlayPause,
                onRewind = onRewind,
                onFastForward = onFastForward
            )

            // Seekbar - Bottom Center
            PlayerSeekbar(
                modifier = Modifier.align(Alignment.BottomCenter),
                currentPosition = state.currentPosition,
                duration = state.duration,
                onSeek = onSeek
            )

            // Track Selection button - Bottom Right
            if (state.audioStreams.isNotEmpty() || state.subtitleStreams.isNotEmpty()) {
                // Shown only when there is at least one audio or subtitle stream. With both lists
                // empty, the button is not composed at all.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 40.dp, bottom = 8.dp)
                        .size(40.dp)
                        .clip(CircleShape)
                        .clickable(onClick = trackClick(AmazonPlayerTrackAction.TRACK_SELECTION.value, onClick = onShowTrackDialog)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_multi_track),
                        contentDescription = "Track Selection",
                        modifier = Modifier.size(24.dp),
                        tint = accent2
                    )
                }
            }
        }
    }
}

/**
 * Lays out the three transport buttons in a row. While isLoading is true, all three clickables are
 * disabled, so taps neither reach the callbacks nor go through trackClick. The row is 52 + 64 +
 * 104 + 64 + 52 = 336dp wide, and the caller centres it.
 */
@Composable
private fun PlayerControls(
    modifier: Modifier = Modifier,
    isPlaying: Boolean,
    isLoading: Boolean,
    onPlayPause: () -> Unit,
    onRewind: () -> Unit,
    onFastForward: () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rewind button
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .clickable(
                    enabled = !isLoading,
                    onClick = trackClick(AmazonPlayerTrackAction.REWIND.value, onClick = onRewind)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_player_rewind),
                contentDescription = "Rewind",
                modifier = Modifier.size(36.dp),
                tint = accent2
            )
        }

        // Spacer
        Spacer(modifier = Modifier.width(64.dp))

        // Play/Pause button
        val playPauseAction = if (isPlaying) AmazonPlayerTrackAction.PAUSE else AmazonPlayerTrackAction.PLAY
        // The tracked action comes from isPlaying at composition time: a tap while playing is
        // logged as PAUSE, otherwise as PLAY. The same flag picks the icon, so the label and the
        // icon always agree.
        Box(
            modifier = Modifier
                .size(104.dp)
                .clip(CircleShape)
                .clickable(
                    enabled = !isLoading,
                    onClick = trackClick(playPauseAction.value, onClick = onPlayPause)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(
                    id = if (isPlaying) {
                        // These icons are fully qualified because the imported R belongs to the
                        // presentation module, while the play and pause drawables belong to
                        // presentationcommon.
                        com.norrivan.presentationcommon.R.drawable.ic_pause
                    } else {
                        com.norrivan.presentationcommon.R.drawable.ic_play
                    }
                ),
                contentDescription = if (isPlaying) "Pause" else "Play",
                modifier = Modifier.size(88.dp),
                tint = accent2
            )
        }

        // Spacer
        Spacer(modifier = Modifier.width(64.dp))

        // Fast Forward button
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .clickable(
                    enabled = !isLoading,
                    onClick = trackClick(AmazonPlayerTrackAction.FAST_FORWARD.value, onClick = onFastForward)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_player_fast_forward),
                contentDescription = "Fast Forward",
                modifier = Modifier.size(36.dp),
                tint = accent2
            )
        }
    }
}

/**
 * Holds the slider value locally so a drag is not snapped back by position updates. The cycle is:
 * a drag sets isSeeking, release stores seekTarget and calls onSeek, and seeking ends once the
 * reported position comes within one second of the target. Until then, currentPosition is ignored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlayerSeekbar(
    modifier: Modifier = Modifier,
    currentPosition: Long,
    duration: Long,
    onSeek: (Long) -> Unit
) {
    // The value drawn by the slider and shown in the left time label. It is seeded from
    // currentPosition only on first composition, and later updates arrive through the assignment
    // below.
    var sliderPosition by remember { mutableFloatStateOf(currentPosition.toFloat()) }
    // True from the first drag change until the player catches up with the released target. While
    // it is true, the slider ignores currentPosition and the thumb is drawn at full scale.
    var isSeeking by remember { mutableStateOf(false) }
    // Set to NaN during a drag. Because abs(x - NaN) is NaN and NaN < 1000f is false, the effect
    // cannot end seeking mid-drag.
    var seekTarget by remember { mutableFloatStateOf(0f) }

    // Reset seeking state when player position catches up
    LaunchedEffect(currentPosition, isSeeking, seekTarget) {
        // Re-runs on each new position, drag state or target. Example: release at 60000 stores
        // seekTarget 60000. A position of 2000 leaves isSeeking true, while 60400 differs by 400
        // and ends it. If the player never lands within 1000 ms of the target, the slider keeps
        // showing the dropped value.
        if (isSeeking && abs(currentPosition - seekTarget) < 1000f) {
            isSeeking = false
        }
    }

    // Update slider position when not seeking
    if (!isSeeking) {
        // This runs during composition, so outside a drag the slider follows every recomposition
        // caused by a new currentPosition.
        sliderPosition = currentPosition.toFloat()
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 48.dp, end = 36.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Slider
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(25.dp)
                .padding(start = 2.dp)
        ) {
            // onValueChange starts seeking and blanks the target on every move.
            // onValueChangeFinished records the final value and passes it to onSeek truncated to a
            // Long. The range end is coerced to at least 1f, so a duration of zero or less still
            // gives a valid 0..1 range while the slider is disabled.
            Slider(
                value = sliderPosition,
                onValueChange = {
                    if (!isSeeking) isSeeking = true
                    seekTarget = Float.NaN
                    sliderPosition = it
                },
                onValueChangeFinished = {
                    seekTarget = sliderPosition
                    onSeek(sliderPosition.toLong())
                },
                enabled = duration > 0,
                valueRange = 0f..duration.toFloat().coerceAtLeast(1f),
                modifier = Modifier.fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = accent1b,
                    activeTrackColor = accent1b,
                    inactiveTrackColor = accent2.copy(alpha = 0.3f)
                ),
                thumb = {
                    Box(
                        modifier = Modifier
                            .size(25.dp)
                            .scale(if (isSeeking) 1.0f else 0.8f)
                            .shadow(4.dp, CircleShape)
                            .background(accent1b, CircleShape)
                    )
                },
                track = { sliderState ->
                    SliderDefaults.Track(sliderState = sliderState)
                }
            )
        }

        // Time Labels
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Shows sliderPosition rather than currentPosition, so during a drag the label tracks
            // the thumb instead of the playing time.
            Text(
                text = formatTime(sliderPosition.toLong()),
                color = accent2,
                fontSize = 14.sp
            )
            Text(
                text = " / ",
                color = accent2,
                fontSize = 14.sp
            )
            Text(
                text = formatTime(duration),
                color = accent2,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Truncates to whole seconds and picks the shortest fitting format, leaving hours unpadded.
 * Examples: 3725000 ms is 3725 s, shown as 1:02:05; 125000 gives 02:05; 45000 gives 00:45.
 * Anything under 1000 ms gives 00:00. So does a negative value, because no field is then above
 * zero.
 */
private fun formatTime(millis: Long): String {
    val totalSeconds = millis / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    // The branches are checked in order, so hours take priority. String.format follows the default
    // locale for its digits.
    return when {
        hours > 0 -> String.format("%d:%02d:%02d", hours, minutes, seconds)
        minutes > 0 -> String.format("%02d:%02d", minutes, seconds)
        seconds > 0 -> String.format("00:%02d", seconds)
        else -> "00:00"
    }
}

/**
 * A two-layer 2dp track whose type matches the (SliderState) -> Unit shape of a slider track: a
 * faint full-width bar with an accent1b fill drawn over it.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val sliderOverlayContent: @Composable (SliderState) -> Unit = { state ->
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The background layer spans the full width at 30% alpha, so the unfilled part stays
        // visible.
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(accent2.copy(alpha = 0.3f), RoundedCornerShape(1.dp))
        )

        // The fill fraction is value divided by the range end, which equals progress only for a
        // range starting at zero. Example: value 30000 with endInclusive 120000 fills 0.25 of the
        // width.
        Box(
            Modifier
                .fillMaxWidth(state.value / state.valueRange.endInclusive)
                .height(2.dp)
                .background(accent1b, RoundedCornerShape(1.dp))
        )
    }
}
