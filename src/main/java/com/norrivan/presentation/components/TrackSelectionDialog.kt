/*
 * Shows a full-screen overlay where the user switches subtitles on or off and picks one audio
 * track, then reports both choices when the close icon is tapped. Choices are kept in local
 * Compose state while the overlay is open, so tapping options changes nothing outside until close.
 * TrackSelectionDialog lays out a subtitle column and an audio column side by side. TrackOption
 * draws each selectable row with a check mark and a label. On close, changeTracks runs first with
 * the chosen audio track and subtitle flag, then onPopupClosed.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import java.util.Locale

/**
 * Edits stay local until the close icon is tapped, and then the current values are sent even if
 * nothing changed.
 */
@Composable
fun TrackSelectionDialog(
    audioTrackNames: ImmutableList<PlayerTrack>,
    subtitleTrackNames: ImmutableList<PlayerTrack>,
    changeTracks: (audioTrack: PlayerTrack, isSubtitlesEnabled: Boolean) -> Unit,
    onPopupClosed: () -> Unit,
    isSubtitlesEnabled: Boolean,
    selectedAudioTrack: PlayerTrack,
    modifier: Modifier = Modifier,
) {
    // remember has no keys, so these states take the parameters only on first composition. New
    // values of selectedAudioTrack or isSubtitlesEnabled passed later while the dialog stays
    // composed do not reset them.
    var selectedAudioTrackNameState by remember { mutableStateOf(selectedAudioTrack) }
    var isSubtitlesEnabledState by remember { mutableStateOf(isSubtitlesEnabled) }

    // Paired with indication = null, so the swallowing clickable shows no ripple or pressed
    // effect.
    val interactionSource = remember { MutableInteractionSource() }

    // Swallows clicks so they don't reach the content behind the dialog
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(interactionSource = interactionSource, indication = null) {}
    ) {
        // The backdrop is 90% opaque at the top and 80% at the bottom, so the content behind shows
        // through faintly.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        0f to background3.copy(alpha = 0.9f),
                        1f to background3.copy(alpha = 0.8f),
                    )
                )
                .padding(vertical = 48.dp),
        ) {
            // Each column has weight 1f. With both lists non-empty they split the width evenly;
            // with only one, it fills the row, and with neither only the close icon remains.
            if (subtitleTrackNames.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(start = 160.dp)
                ) {
                    Text(
                        text = stringResource(id = R.string.subtitle_segment_title),
                        color = accent2,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // The "off" row is a throwaway PlayerTrack holding a localized label, and its
                    // checked state comes from the boolean rather than from track equality.
                    TrackOption(
                        onOptionSelected = { isSubtitlesEnabledState = false },
                        playerTrack = PlayerTrack(stringResource(R.string.subtitle_disable_button_text)),
                        isSelected = !isSubtitlesEnabledState
                    )
                    // Only the first subtitle track is offered. Picking it just sets the flag to
                    // true, and the track itself is never passed to changeTracks.
                    TrackOption(
                        onOptionSelected = { isSubtitlesEnabledState = true },
                        playerTrack = subtitleTrackNames.first(),
                        isSelected = isSubtitlesEnabledState
                    )
                }
            }
            if (audioTrackNames.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(end = 112.dp)
                ) {
                    Text(
                        text = stringResource(id = R.string.audio_segment_title),
                        color = accent2,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // Rows are compared to the state with ==. If the initial selectedAudioTrack
                    // equals no list entry, no audio row is checked until one is tapped.
                    audioTrackNames.forEach { audioTrack ->
                        TrackOption(
                            onOptionSelected = { selectedAudioTrackNameState = audioTrack },
                            playerTrack = audioTrack,
                            isSelected = selectedAudioTrackNameState == audioTrack
                        )
                    }
                }
            }
        }
        Icon(
            painter = painterResource(id = com.norrivan.presentation.R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 26.dp, end = 26.dp)
                .size(18.dp)
                .clickable {
                    // changeTracks is called before onPopupClosed, so the caller gets the choices
                    // while the dialog is still in place.
                    changeTracks(selectedAudioTrackNameState, isSubtitlesEnabledState)
                    onPopupClosed()
                },
            tint = accent5,
        )
    }
}

/**
 * Renders one selectable row: a 24dp check-or-blank slot, a 16dp gap, then a single-line label
 * that ends with an ellipsis when too long.
 */
@Composable
private fun TrackOption(
    onOptionSelected: () -> Unit,
    playerTrack: PlayerTrack,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
) {
    // A selected row uses accent1b for both the label and the check icon, plus a medium font
    // weight, to stand apart from the accent2 normal-weight rows.
    val textColor = if (isSelected) {
        accent1b
    } else {
        accent2
    }

    Row(
        modifier = modifier
            .clickable { onOptionSelected() }
            .padding(
                top = 12.dp,
                start = 0.dp,
                end = 12.dp,
                bottom = 12.dp
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isSelected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = accent1b,
            )
        } else {
            // This blank slot matches the check icon's size, so labels line up whether or not a
            // row is checked.
            Spacer(modifier = Modifier.size(24.dp))
        }

        HorizontalSpacer16dp()

        // When a track has no label, its language code is turned into a language name in the
        // device locale, for example "de" gives "German" under an English locale.
        Text(
            text = playerTrack.label.ifEmpty { Locale(playerTrack.language).displayLanguage },
            color = textColor,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = if (isSelected) {
                    FontWeight.Medium
                } else {
                    FontWeight.Normal
                }
            ),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Shows one English audio track and one English subtitle track with subtitles off, so "off" and
 * the English audio row both appear checked.
 */
@Composable
private fun TrackSelectionDialogContentPreview() {
    EpixTheme {
        TrackSelectionDialog(
            audioTrackNames = persistentListOf(PlayerTrack("English")),
            subtitleTrackNames = persistentListOf(PlayerTrack("English")),
            changeTracks = { _, _ -> },
            onPopupClosed = {},
            isSubtitlesEnabled = false,
            selectedAudioTrack = PlayerTrack("English")
        )
    }
}
