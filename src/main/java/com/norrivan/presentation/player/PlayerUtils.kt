/*
 * Reads the player's mapped track info to list audio and subtitle tracks as PlayerTrack values,
 * and pushes track choices back into the same DefaultTrackSelector. getTracks walks every
 * renderer, group and format. The two select methods walk the same structure, filtered by renderer
 * type, then write a TrackSelectionOverride through buildUponParameters and report through a
 * callback. When currentMappedTrackInfo is null, getTracks returns empty lists (unless it was
 * given two non-empty lists) and the select methods change nothing.
 */
package com.norrivan.presentation.player

import androidx.media3.common.C.TRACK_TYPE_AUDIO
import androidx.media3.common.C.TRACK_TYPE_TEXT
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import com.norrivan.domain.playFlowActions.PlayerTrack

object PlayerUtils {

    fun getTracks(
        trackSelector: DefaultTrackSelector,
        isLiveContent: Boolean,
        audioPlayerTracks: List<PlayerTrack>,
        subtitlePlayerTracks: List<PlayerTrack>,
    ): Pair<List<PlayerTrack>, List<PlayerTrack>> {
        // Only when both lists are non-empty are they returned as is. If either is empty, both are
        // rebuilt from the selector, so for live content, whose audio list stays empty, every call
        // rescans.
        if (audioPlayerTracks.isNotEmpty() && subtitlePlayerTracks.isNotEmpty()) {
            return Pair(audioPlayerTracks, subtitlePlayerTracks)
        }

        // This is null until the selector has mapped tracks, which gives two empty lists.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            ?: return Pair(emptyList(), emptyList())

        val newAudioPlayerTracks = ArrayList<PlayerTrack>()
        val newSubtitlePlayerTracks = ArrayList<PlayerTrack>()

        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackType = mappedTrackInfo.getRendererType(rendererIndex)
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

            for (groupIndex in 0 until trackGroups.length) {
                val group = trackGroups[groupIndex]
                for (formatIndex in 0 until group.length) {
                    val format = group.getFormat(formatIndex)

                    // Renderers of other types, such as video, are skipped. One PlayerTrack is
                    // added per format, so formats with equal label and language give duplicate
                    // entries, and a null label or language becomes an empty string.
                    when (trackType) {
                        TRACK_TYPE_TEXT -> {
                            newSubtitlePlayerTracks.add(
                                PlayerTrack(
                                    label = format.label ?: "",
                                    language = format.language ?: ""
                                )
                            )
                        }

                        TRACK_TYPE_AUDIO -> {
                            // Live content yields no audio entries.
                            if (!isLiveContent) {
                                newAudioPlayerTracks.add(
                                    PlayerTrack(
                                        label = format.label ?: "",
                                        language = format.language ?: ""
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        return Pair(newAudioPlayerTracks, newSubtitlePlayerTracks)
    }

    // Matching strategy
    // FULL_MATCH: Label and Language both matches
    // PARTIAL_MATCH: Label or Language either matches
    // NO_MATCH: No match
    private const val NO_MATCH = 0
    private const val PARTIAL_MATCH = 1
    private const val FULL_MATCH = 2

    /**
     * Picks the audio format that best matches playerTrack's label and language, then makes it the
     * audio override.
     */
    internal fun selectAudioTrack(
        trackSelector: DefaultTrackSelector,
        playerTrack: PlayerTrack,
        onTrackSelected: (PlayerTrack) -> Unit,
    ) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            var bestMatch: Triple<Int, TrackGroup, Int>? = null
            // Starts below NO_MATCH so the first audio track is picked when nothing matches
            var currentMatchLevel = -1

            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == TRACK_TYPE_AUDIO) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                    for (groupIndex in 0 until trackGroups.length) {
                        val group = trackGroups[groupIndex]

                        for (formatIndex in 0 until group.length) {
                            val format = group.getFormat(formatIndex)
                            // An empty label or language in playerTrack never counts as a match,
                            // even against a format whose value is null or empty.
                            val hasLabel = playerTrack.label.isNotEmpty()
                            val hasLang = playerTrack.language.isNotEmpty()
                            val labelMatches = hasLabel && format.label == playerTrack.label
                            val languageMatches =
                                hasLang && format.language == playerTrack.language

                            // Example: playerTrack with label "English" and language "en" against
                            // a format with a null label and language "en" gives PARTIAL_MATCH,
                            // while a format with both values equal gives FULL_MATCH.
                            val newMatchLevel =
                                when {
                                    labelMatches && languageMatches -> FULL_MATCH
                                    labelMatches || languageMatches -> PARTIAL_MATCH
                                    else -> NO_MATCH
                                }

                            // Strict greater-than keeps the earliest format at each level, and the
                            // -1 start means the first audio format is taken even at NO_MATCH.
                            if (newMatchLevel > currentMatchLevel) {
                                bestMatch = Triple(rendererIndex, group, formatIndex)
                                currentMatchLevel = newMatchLevel
                            }

                            // This break leaves only the current group's format loop. Later groups
                            // are still scanned, but none can beat FULL_MATCH, so the choice
                            // stays.
                            if (currentMatchLevel == FULL_MATCH) {
                                break
                            }
                        }
                    }
                }
            }

            // bestMatch is null only when no audio renderer has any format; then nothing changes
            // and the callback is not called.
            bestMatch?.let { (rendererIndex, group, formatIndex) ->
                val trackSelectionOverride = TrackSelectionOverride(group, listOf(formatIndex))
                // setOverrideForType replaces any existing audio override, and the renderer is
                // re-enabled in case it was disabled.
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setOverrideForType(trackSelectionOverride)
                        .setRendererDisabled(rendererIndex, false)
                        .build()
                )
                // Reports the requested track, not the chosen format, which may match only partly
                // or not at all.
                onTrackSelected(playerTrack)
            }
        }
    }

    /**
     * Turns subtitles off or on by writing overrides for the text renderers.
     */
    internal fun selectSubtitleTrack(
        trackSelector: DefaultTrackSelector,
        isSubtitlesEnabled: Boolean,
        onTrackSelected: (Boolean) -> Unit,
    ) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            // Loop over all text track renderers
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == TRACK_TYPE_TEXT) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                    for (groupIndex in 0 until trackGroups.length) {
                        // When disabling, the first text group found is overridden with its first
                        // format and its renderer is disabled, then the method returns after one
                        // callback. Text renderers later in the list are left as they are.
                        if (!isSubtitlesEnabled) {
                            val group = trackGroups[groupIndex]
                            val trackSelectionOverride =
                                TrackSelectionOverride(group, listOf(0))
                            // Update the track selector
                            trackSelector.setParameters(
                                trackSelector.buildUponParameters()
                                    .setOverrideForType(trackSelectionOverride)
                                    .setRendererDisabled(rendererIndex, true)
                                    .build()
                            )
                            onTrackSelected(false)
                            return
                        } else {
                            // When enabling, each text group in turn is overridden with its first
                            // format (index 0), each replacing the previous text override, so the
                            // last group scanned holds it, and onTrackSelected(true) fires once
                            // per group.
                            val group = trackGroups[groupIndex]
                            val trackSelectionOverride =
                                TrackSelectionOverride(group, listOf(0))
                            // Update the track selector
                            trackSelector.setParameters(
                                trackSelector.buildUponParameters()
                                    .setOverrideForType(trackSelectionOverride)
                                    .setRendererDisabled(rendererIndex, false)
                                    .build()
                            )
                            onTrackSelected(true)
                        }
                    }
                }
            }
        }
    }
}
