/*
 * Carries what the movie player screen needs to start: the content to play, a start position and
 * an audio track. The intent method packs these into extras under the companion's keys, and
 * deserializeArgs reads them back with the same keys, so both sides must agree on key names and
 * types.
 */
package com.norrivan.presentation.player

import android.content.Context
import android.content.Intent
import android.os.Build
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.presentation.core.ActivityArgs
import com.norrivan.presentation.player.movie.MoviePlayerActivity

/**
 * By default, playback starts at position 0 with a default-constructed audio track.
 */
class MoviePlayerActivityArgs(
    val playContent: PlayContent,
    val position: Long = 0L,
    val audioTrack: PlayerTrack = PlayerTrack()
) : ActivityArgs {
    companion object {
        const val PLAY_CONTENT = "play_content"
        const val POSITION = "position"
        const val AUDIO_TRACK = "audio_track"

        // The typed getSerializableExtra overload exists only from API 33 on
        private fun Intent.playContent(): PlayContent =
            if (Build.VERSION.SDK_INT >= 33) {
                getSerializableExtra(PLAY_CONTENT, PlayContent::class.java)
            } else {
                @Suppress("DEPRECATION") getSerializableExtra(PLAY_CONTENT) as? PlayContent
            } as PlayContent

        private fun Intent.position(): Long =
            getLongExtra(POSITION, 0L)

        private fun Intent.audioTrack(): PlayerTrack =
            if (Build.VERSION.SDK_INT >= 33) {
                getSerializableExtra(AUDIO_TRACK, PlayerTrack::class.java)
            } else {
                @Suppress("DEPRECATION") getSerializableExtra(AUDIO_TRACK) as? PlayerTrack
            } as PlayerTrack

        /**
         * If the play content or audio track extra is missing or has another type, the outer casts
         * throw; a missing position falls back to 0.
         */
        fun deserializeArgs(intent: Intent): MoviePlayerActivityArgs =
            MoviePlayerActivityArgs(
                playContent = intent.playContent(),
                position = intent.position(),
                audioTrack = intent.audioTrack()
            )
    }

    override fun intent(context: Context): Intent =
        Intent(context, MoviePlayerActivity::class.java).apply {
            putExtra(PLAY_CONTENT, playContent)
            // Stored as a Long, so that getLongExtra finds it; an Int under this key would be read
            // as 0.
            putExtra(POSITION, position)
            putExtra(AUDIO_TRACK, audioTrack)
        }
}
