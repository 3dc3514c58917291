/*
 * Plays a trailer through PlayerActivity: playback starts at position 0 with a default audio
 * track, content comes from the intent arguments, streams load via an HLS source, and Koin builds
 * the view model with that content.
 */
package com.norrivan.presentation.player.trailer

import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.presentation.player.HlsMediaSourceFactory
import com.norrivan.presentation.player.MediaSourceFactory
import com.norrivan.presentation.player.PlayerActivity
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentationcommon.player.PlayerContract
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

// StartOffset always 0 for Trailer
open class TrailerPlayerActivity : PlayerActivity() {
    override val position: Long = 0
    override val playContent : PlayContent by lazy { args.playContent }
    override val audioTrack: PlayerTrack = PlayerTrack()
    override val viewModel: PlayerContract.ViewModel by viewModel<TrailerPlayerViewModel> { parametersOf(playContent) }
    /**
     * Deserialized from the intent on first use, which creating the view model forces through
     * playContent.
     */
    private val args: TrailerPlayerActivityArgs by lazy { TrailerPlayerActivityArgs.deserializeArgs(intent) }
    override fun createMediaSourceFactory(epixStream: EpixStream): MediaSourceFactory = HlsMediaSourceFactory(epixStream)
}
