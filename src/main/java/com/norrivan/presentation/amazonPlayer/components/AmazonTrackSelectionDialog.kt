/*
 * Shows a full-screen overlay where the user picks an audio track and a subtitle track, or no
 * subtitles. Picks are held in local Compose state and reported only when the close icon is
 * tapped. AmazonTrackSelectionDialog lays out two scrollable columns of TrackOption rows, with
 * subtitles on the left and audio on the right. Each column appears only when its list is
 * non-empty. Every row and the close icon are wrapped in trackClick, so the tap is tracked with
 * its label and language before local state changes. On close, the retained picks are compared
 * with the incoming selection by language and label, only the callbacks whose track differs are
 * invoked, and onDismiss runs last.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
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
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.TimedTextStream
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.core.datadogTracking.AmazonPlayerTrackAction
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import kotlinx.collections.immutable.ImmutableList
import java.util.Locale

/**
 * Streams are matched by language and label rather than by object identity everywhere in this
 * dialog. Two distinct stream objects with equal language and label are therefore treated as the
 * same track, both for the check mark and for deciding whether to report a change.
 */
@Composable
fun AmazonTrackSelectionDialog(
    audioStreams: ImmutableList<AudioStream>,
    subtitleStreams: ImmutableList<TimedTextStream>,
    selectedAudioStream: AudioStream?,
    selectedSubtitleStream: TimedTextStream?,
    isSubtitlesEnabled: Boolean,
    onAudioStreamSelected: (AudioStream) -> Unit,
    onSubtitleStreamSelected: (TimedTextStream?) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Selection kept locally; it is only reported when the dialog is closed.
    var retainedAudioStream by remember(
        selectedAudioStream
    ) {
        // Because remember is keyed on selectedAudioStream, a new selection passed in by the
        // caller resets the local pick. Any unsaved choice the user made is discarded.
        mutableStateOf(
            selectedAudioStream
        )
    }
    var retainedSubtitleStream by remember(
        selectedSubtitleStream,
        isSubtitlesEnabled
    ) {
        // This starts as null whenever subtitles are off, so a disabled state never pre-selects a
        // stream. Keying on both inputs means that switching isSubtitlesEnabled from false to true
        // reinitialises this value to selectedSubtitleStream.
        mutableStateOf(
            if (isSubtitlesEnabled) {
                selectedSubtitleStream
            } else {
                null
            }
        )
    }
    var retainedIsSubtitleEnabled by remember(
        isSubtitlesEnabled,
        subtitleStreams
    ) {
        // The local flag is true only if there are streams to choose from. Example:
        // isSubtitlesEnabled is true but the list is empty, so this starts false. On close the
        // flags then differ, and onSubtitleStreamSelected(null) is called.
        mutableStateOf(
            isSubtitlesEnabled && subtitleStreams.isNotEmpty()
        )
    }
    // The clickable has no indication and an empty onClick, so it absorbs taps anywhere on the
    // overlay without visual feedback. As a result, tapping the backdrop does not dismiss the
    // dialog; only the close icon does.
    Box(
        contentAlignment = Alignment.Companion.TopStart,
        modifier = modifier
            .fillMaxSize()
            .clickable(
                indication = null,
                interactionSource = remember {
                    MutableInteractionSource()
                },
                onClick = {}
            )
    ) {
        // Start-aligned Row, so when only one column is present it takes the full width.
        Row(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to background3.copy(alpha = 0.9f),
                    1f to background3.copy(alpha = 0.8f)
                )
            ).padding(vertical = 48.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // Left half: Subtitle segments (only if available)
            if (subtitleStreams.isNotEmpty()) {
                // weight(1f) splits the width evenly with the audio column when both exist. The
                // 160dp start inset is applied here because this column is leftmost.
                Column(
                    modifier = Modifier.weight(1f).padding(start = 160.dp)
                ) {
                    Text(
                        text = stringResource(R.string.subtitle_segment_title),
                        color = accent2,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.size(16.dp))
                    Column(
                        modifier = Modifier.verticalScroll(
                            rememberScrollState()
                        )
                    ) {
                        // Disable subtitles option
                        val subtitleDisableBtnLabel = stringResource(
                            R.string.subtitle_disable_button_text
                        )
                        // The "off" row is checked whenever subtitles are locally disabled. Its
                        // language is empty, but its label is non-empty, so TrackOption shows the
                        // label and never needs the language fallback.
                        TrackOption(
                            onOptionSelected = trackClick(
                                targetName = AmazonPlayerTrackAction.SUBTITLE_TRACK_SELECTED.value,
                                attributes = mapOf(
                                    "label" to subtitleDisableBtnLabel,
                                    "language" to ""
                                )
                            ) {
                                // Clearing both values makes the close check compare the flag
                                // against isSubtitlesEnabled. If subtitles were on when the dialog
                                // opened, the caller receives null.
                                retainedSubtitleStream = null
                                retainedIsSubtitleEnabled = false
                            },
                            label = subtitleDisableBtnLabel,
                            language = "",
                            isSelected = !retainedIsSubtitleEnabled
                        )
                        // Available subtitle streams
                        subtitleStreams.forEach { stream ->
                            val isSelected = retainedIsSubtitleEnabled &&
                                retainedSubtitleStream != null &&
                                stream.language == retainedSubtitleStream!!.language &&
                                stream.label == retainedSubtitleStream!!.label
                            // A stream row is checked only while subtitles are enabled and its
                            // language and label equal the retained stream's. If several streams
                            // share both values, all of them appear checked together.
                            TrackOption(
                                onOptionSelected = trackClick(
                                    targetName = AmazonPlayerTrackAction.SUBTITLE_TRACK_SELECTED.value,
                                    attributes = mapOf(
                                        "label" to stream.label,
                                        "language" to stream.language
                                    )
                                ) {
                                    // Picking any stream also re-enables subtitles, which moves
                                    // the check mark off the "off" row.
                                    retainedSubtitleStream = stream
                                    retainedIsSubtitleEnabled = true
                                },
                                label = stream.label ?: "",
                                language = stream.language,
                                isSelected = isSelected
                            )
                        }
                    }
                }
            }

            // Right half: Audio segments (only if available)
            if (audioStreams.isNotEmpty()) {
                // When the subtitle column is absent, this column takes over the 160dp start inset
                // so its content keeps the same left edge. The 112dp end inset keeps the rows
                // clear of the close icon area.
                Column(
                    modifier = Modifier.weight(1f).padding(
                        start = if (subtitleStreams.isEmpty()) {
                            160.dp
                        } else {
                            0.dp
                        },
                        end = 112.dp
                    )
                ) {
                    Text(
                        text = stringResource(R.string.audio_segment_title),
                        color = accent2,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.size(16.dp))
                    Column(
                        modifier = Modifier.verticalScroll(
                            rememberScrollState()
                        )
                    ) {
                        // Audio has no "off" row, so the track can only be switched, never
                        // cleared. If no audio stream was passed in, nothing is checked until the
                        // user taps a row.
                        audioStreams.forEach { stream ->
                            val isSelected = retainedAudioStream != null &&
                                stream.language == retainedAudioStream?.language &&
                                stream.label == retainedAudioStream?.label
                            TrackOption(
                                onOptionSelected = trackClick(
                                    targetName = AmazonPlayerTrackAction.AUDIO_TRACK_SELECTED.value,
                                    attributes = mapOf(
                                        "label" to stream.label,
                                        "language" to stream.language
                                    )
                                ) {
                                    // Only local state changes here. The caller is not told until
                                    // the close icon is tapped.
                                    retainedAudioStream = stream
                                },
                                label = stream.label ?: "",
                                language = stream.language,
                                isSelected = isSelected
                            )
                        }
                    }
                }
            }
        }
        // The close icon is the only control that reports selections and dismisses the dialog.
        Icon(
            painter = painterResource(com.norrivan.presentation.R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier.Companion.align(Alignment.Companion.TopEnd).padding(top = 24.dp, end = 48.dp)
                .size(18.dp)
                .clickable(onClick = trackClick(
                    targetName = AmazonPlayerTrackAction.TRACK_DIALOG_CLOSE.value
                ) {
                    // Audio counts as changed only when a stream is retained and either no stream
                    // was passed in or its language or label differs. Example: the incoming stream
                    // is English and the user picks French, so the callback fires. If nothing is
                    // retained, nothing is reported.
                    val hasAudioTrackChanged =
                        retainedAudioStream != null && (selectedAudioStream == null || retainedAudioStream!!.language != selectedAudioStream.language || retainedAudioStream!!.label != selectedAudioStream.label)
                    // Because && binds tighter than ||, this reads as: the enabled flag changed,
                    // OR, while enabled, exactly one of the two streams is null or their language
                    // or label differ. Example: the dialog opens enabled on stream A and the user
                    // taps "off"; the flags differ, so the change is reported.
                    val hasSubTitleTrackChanged =
                        retainedIsSubtitleEnabled != isSubtitlesEnabled || retainedIsSubtitleEnabled && ((retainedSubtitleStream == null && selectedSubtitleStream != null) || (retainedSubtitleStream != null && selectedSubtitleStream == null) || (retainedSubtitleStream != null && selectedSubtitleStream != null && (retainedSubtitleStream!!.language != selectedSubtitleStream.language || retainedSubtitleStream!!.label != selectedSubtitleStream.label)))

                    if (hasAudioTrackChanged) {
                        onAudioStreamSelected(
                            retainedAudioStream!!
                        )
                    }
                    if (hasSubTitleTrackChanged) {
                        onSubtitleStreamSelected(
                            if (retainedIsSubtitleEnabled) {
                                retainedSubtitleStream
                            } else {
                                null
                            }
                        )
                    }
                    // Dismissal comes after both callbacks, so the caller has received any new
                    // tracks before the dialog closes.
                    onDismiss()
                }),
            tint = accent5
        )
    }
}

/**
 * Segment option row cell
 */
@Composable
private fun TrackOption(
    onOptionSelected: () -> Unit,
    label: String,
    language: String,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false
) {
    // Selected rows use the accent colour, and the label weight changes with them below.
    val labelColor = if (isSelected) accent1b else accent2
    Row(
        modifier = modifier
            .clickable(onClick = onOptionSelected)
            .padding(start = 0.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isSelected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = accent1b
            )
        } else {
            // An empty 24dp slot stands in for the check icon, so labels line up whether or not a
            // row is selected.
            Spacer(
                modifier = Modifier.size(24.dp)
            )
        }
        HorizontalSpacer16dp()
        Text(
            text = label.ifEmpty {
                // An empty label falls back to the language tag's display name in the device's
                // default locale. Example: "de" shows "German" on an English device. If the
                // language is also empty, the tag resolves to the root locale, whose display
                // language is empty, so the row shows no text.
                Locale.forLanguageTag(language).displayLanguage
            },
            color = labelColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = if (isSelected) {
                    FontWeight.Medium
                } else {
                    FontWeight.Normal
                }
            )
        )
    }
}
