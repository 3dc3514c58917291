// Stand-in for Bitmovin analytics (com.bitmovin.analytics:collector-media3-exoplayer), not served by Maven Central.
// Keeps the metadata and the attached player; it sends no analytics.
package com.bitmovin.analytics.media3.exoplayer.api

import android.content.Context
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import com.bitmovin.analytics.api.AnalyticsConfig
import com.bitmovin.analytics.api.DefaultMetadata
import com.bitmovin.analytics.api.SourceMetadata

interface IMedia3ExoPlayerCollector {
    var sourceMetadata: SourceMetadata
    var defaultMetadata: DefaultMetadata

    fun attachPlayer(player: ExoPlayer)

    fun detachPlayer()

    companion object {
        fun create(context: Context, config: AnalyticsConfig): IMedia3ExoPlayerCollector =
            LocalCollector(config)
    }
}

private class LocalCollector(private val config: AnalyticsConfig) : IMedia3ExoPlayerCollector {
    override var sourceMetadata: SourceMetadata = SourceMetadata()
    override var defaultMetadata: DefaultMetadata = DefaultMetadata()
    private var player: ExoPlayer? = null

    override fun attachPlayer(player: ExoPlayer) {
        this.player = player
        Log.d("BitmovinAnalytics", "attached player, source=${sourceMetadata.videoId}")
    }

    override fun detachPlayer() {
        player = null
    }
}
