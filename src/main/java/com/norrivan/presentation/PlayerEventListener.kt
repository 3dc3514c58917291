/*
 * Translates media3 player callbacks into PlayerContract.ViewModel calls and keeps a play/pause
 * icon in sync. Buffering shows loading. Ready calls stream-loaded, hide-loading and player-ready
 * in that order, and ended reports completion. Errors are logged to Datadog first and then routed
 * by their cause. A pause is reported only when playWhenReady turns false, and resuming has no
 * matching call here.
 */
package com.norrivan.presentation

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.player.PlayerContract

class PlayerEventListener(
    private val viewModel: PlayerContract.ViewModel,
    private val datadogLogger: DatadogLogger,
    private val context: Context,
    private val playStateView: ImageView
) : Player.Listener {

    companion object {
        private const val PLAYBACK_EXCEPTION_MESSAGE = "PlaybackException"
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (!playWhenReady) {
            viewModel.pause()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        changePlayStateIcon(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Any other state, such as idle, triggers no view model call.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                viewModel.showLoading()
            }
            Player.STATE_READY -> {
                viewModel.onStreamLoaded()
                viewModel.hideLoading()
                viewModel.onPlayerReady()
            }
            Player.STATE_ENDED -> {
                viewModel.onVideoEnded()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        datadogLogger.logWarn(PLAYBACK_EXCEPTION_MESSAGE, error)
        // An HTTP status failure from the data source passes its response code on. Any other
        // cause, including a null cause, is handled as a DRM exception, and the player's error
        // code is logged.
        when (val playerError = error.cause) {
            is HttpDataSource.InvalidResponseCodeException -> {
                viewModel.onPlayerError(playerError.responseCode)
            }
            else -> {
                viewModel.onDrmException()
                viewModel.logStreamError(error.errorCode)
            }
        }
    }

    /**
     * Shows the pause icon while content plays and the play icon otherwise, so the icon always
     * offers the opposite action.
     */
    private fun changePlayStateIcon(isContentPlaying: Boolean) {
        val drawableId =
            if (isContentPlaying) com.norrivan.presentationcommon.R.drawable.ic_pause
            else com.norrivan.presentationcommon.R.drawable.ic_play
        val newImage: Drawable? = AppCompatResources.getDrawable(context, drawableId)
        playStateView.setImageDrawable(newImage)
    }
}
