/*
 * Plays a live TV channel on top of the shared PlayerActivity. The PlayContent is read from the
 * launching intent's args and handed to a Koin-created view model, and its packaging system picks
 * a DASH or HLS media source. Position is fixed at zero and the audio track is a default
 * PlayerTrack. Each resume hides the seek controls and shows the live label.
 */
package com.norrivan.presentation.player.liveTV

import android.view.View
import android.widget.TextView
import androidx.media3.ui.DefaultTimeBar
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.presentation.player.DashMediaSourceFactory
import com.norrivan.presentation.player.HlsMediaSourceFactory
import com.norrivan.presentation.player.LiveTVPlayerActivityArgs
import com.norrivan.presentation.player.MediaSourceFactory
import com.norrivan.presentation.player.PlayerActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class LiveTVPlayerActivity : PlayerActivity() {
    /**
     * Creating the view model reads playContent, which lazily deserializes the args, so the intent
     * must already hold them when the view model is first used.
     */
    override val viewModel: LiveTVPlayerContract.ViewModel by viewModel<LiveTVPlayerViewModel> { parametersOf(playContent) }
    override val playContent by lazy { args.playContent }
    override val position: Long = 0L
    override val audioTrack: PlayerTrack = PlayerTrack()

    private val args: LiveTVPlayerActivityArgs by lazy { LiveTVPlayerActivityArgs.deserializeArgs(intent) }

    override fun onResume() {
        super.onResume()
        showLiveTVUI()
    }

    /**
     * Only DASH packaging gets the context-aware DASH factory, and every other packaging system
     * falls back to HLS.
     */
    override fun createMediaSourceFactory(epixStream: EpixStream): MediaSourceFactory = when (epixStream.packagingSystem) {
        PackagingSystem.DASH -> DashMediaSourceFactory(this, epixStream)
        else -> HlsMediaSourceFactory(epixStream)
    }

    // Live streams have no seekable timeline, so hide progress and time views
    private fun showLiveTVUI() {
        // Each !! throws if the view is absent, so the inflated player layout must contain all
        // five ids.
        this.findViewById<DefaultTimeBar>(androidx.media3.ui.R.id.exo_progress)!!.visibility = View.GONE
        this.findViewById<TextView>(androidx.media3.ui.R.id.exo_duration)!!.visibility = View.GONE
        this.findViewById<TextView>(androidx.media3.ui.R.id.exo_position)!!.visibility = View.GONE
        this.findViewById<TextView>(com.norrivan.presentation.R.id.time_separator)!!.visibility = View.GONE
        this.findViewById<TextView>(com.norrivan.presentation.R.id.live_broadcast)!!.visibility = View.VISIBLE
    }
}
