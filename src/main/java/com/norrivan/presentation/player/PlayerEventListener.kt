/*
 * Forwards ExoPlayer events to the player view model: changes in play intent, buffering,
 * readiness, the end of playback and errors. Errors are split into HTTP response failures and
 * everything else.
 */
package com.norrivan.presentation.player

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.HttpDataSource

class PlayerEventListener(private val viewModel: PlayerContract.ViewModel) : Player.Listener {

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        when (playWhenReady) {
            // Any switch to playing is reported as seeking, not only the one after a seek.
            true -> viewModel.seeking()
            else -> viewModel.pause()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> viewModel.showLoading()
            Player.STATE_READY -> {
                viewModel.hideLoading()
                viewModel.onPlayerReady()
            }

            Player.STATE_ENDED -> viewModel.videoEnded.onNext(Unit)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Every other cause, including a null one, is reported as a DRM failure.
        when (val cause = error.cause) {
            is HttpDataSource.InvalidResponseCodeException -> viewModel.onPlayerError(cause.responseCode)
            else -> viewModel.onDrmException()
        }
    }
}
