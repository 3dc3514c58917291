/*
 * Builds an HLS media source for an optional stream, fetching playlists and segments through
 * OkHttp. Its cookie jar accepts every cookie, so cookies set by one response are sent on later
 * requests made through the same factory.
 */
package com.norrivan.presentation.player

import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import java.net.CookieManager
import java.net.CookiePolicy
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

@Suppress("DEPRECATION")
@OptIn(UnstableApi::class)
internal class HlsMediaSourceFactory(
    private val stream: EpixStream?,
) : MediaSourceFactory() {

    override val dataSourceFactory: DataSource.Factory by lazy {
        // The cookie store lives inside the lazy factory, so it is shared by every source this
        // instance creates and ends with the instance.
        val cookieManager = CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        }

        val okHttpClient = OkHttpClient.Builder()
            .cookieJar(JavaNetCookieJar(cookieManager))
            .build()

        OkHttpDataSource.Factory(okHttpClient)
    }

    override fun createVideoMediaSource(playContent: PlayContent): MediaSource {
        val factory: MediaSource.Factory = HlsMediaSource.Factory(
            DefaultHlsDataSourceFactory(dataSourceFactory)
        )
        return factory
            .createMediaSource(MediaItem.fromUri((stream?.playlistUrl ?: "").toUri()))
    }
}
