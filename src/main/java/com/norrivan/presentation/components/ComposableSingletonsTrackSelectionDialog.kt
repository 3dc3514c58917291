/*
 * Holds a preview lambda that fills TrackSelectionDialog with sample data. It builds three audio
 * tracks and two subtitles as immutable lists, plus a separately constructed current audio track.
 */
package com.norrivan.presentation.components

import androidx.compose.runtime.Composable
import com.norrivan.domain.playFlowActions.PlayerTrack
import kotlinx.collections.immutable.toImmutableList

internal object ComposableSingletonsTrackSelectionDialog {
    /**
     * Each list is converted with toImmutableList before it is passed in, and subtitleTrackNames
     * receives false. Both callbacks ignore their arguments, so selecting or dismissing changes
     * nothing in the preview.
     */
    val lambda: @Composable () -> Unit =
        {
            val audioTracks =
                (
                    listOf(
                        PlayerTrack(code = "en"),
                        PlayerTrack(code = "de"),
                        PlayerTrack(code = "hun"),
                    )
                ).toImmutableList()
            val subtitles =
                (
                    listOf(
                        PlayerTrack(code = "en"),
                        PlayerTrack(code = "de"),
                    )
                ).toImmutableList()
            val currentAudio =
                PlayerTrack("English")
            TrackSelectionDialog(
                audioTrackNames = audioTracks,
                subtitles = subtitles,
                currentAudioTrack = currentAudio,
                subtitleTrackNames = false,
                onTrackSelected = { _, _ ->
                    // no action
                },
                onDismiss = {
                    // no action
                },
            )
        }
}
