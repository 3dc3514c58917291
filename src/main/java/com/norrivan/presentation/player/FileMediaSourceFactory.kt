/*
 * Builds media sources for downloaded content, all sharing the DRM session manager passed in by
 * the caller. Content downloaded with Media3 plays as DASH through a read-only cache taken from
 * Koin. Other downloads play as progressive local files through a FileDataSource, which also
 * serves their audio tracks.
 */
package com.norrivan.presentation.player

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.norrivan.domain.playFlowActions.PlayContent
import org.koin.java.KoinJavaComponent

@OptIn(UnstableApi::class)
internal class FileMediaSourceFactory(private val drmSessionManager: DrmSessionManager) : MediaSourceFactory() {
    override val dataSourceFactory: DataSource.Factory by lazy {
        FileDataSource.Factory()
    }

    /**
     * Non-Media3 downloads play the first stream's playlist URL as a local file; first() throws
     * NoSuchElementException when streams is empty.
     */
    override fun createVideoMediaSource(playContent: PlayContent) =
        if (playContent.wasDownloadedWithMedia3) {
            handleMedia3MediaSource(playContent)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .setDrmSessionManagerProvider { drmSessionManager }
                .createMediaSource(MediaItem.fromUri(playContent.streams.first().playlistUrl.toUri()))
        }

    // Plays from the download cache; nothing is written back to it.
    private fun handleMedia3MediaSource(playContent: PlayContent): MediaSource {
        // Resolved from Koin on first use; any segment missing from this cache falls through to
        // the upstream HTTP source.
        val simpleCache: SimpleCache by KoinJavaComponent.inject(SimpleCache::class.java)
        val mpdUrl = playContent.mpdUrl
        val upstreamDataSourceFactory by lazy { DefaultHttpDataSource.Factory() }
        val cacheDataSourceFactory: DataSource.Factory = CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
            .setCacheWriteDataSinkFactory(null)

        // Building the item through a DownloadRequest sets its media id to the content id and its
        // URI to the parsed manifest URL.
        return DashMediaSource.Factory(cacheDataSourceFactory)
            .setDrmSessionManagerProvider { drmSessionManager }
            .createMediaSource(
                DownloadRequest.Builder(
                    playContent.id,
                    mpdUrl.let { Uri.parse(it) }).build().toMediaItem()
            )
    }

    /**
     * Differs from the base version only in attaching the DRM session manager; a blank URL still
     * gives null, which the base create drops.
     */
    override fun createAudioSource(url: String): MediaSource? = if (url.isBlank()) {
        null
    } else {
        ProgressiveMediaSource.Factory(dataSourceFactory)
            .setDrmSessionManagerProvider { drmSessionManager }
            .createMediaSource(MediaItem.fromUri(url.toUri()))
    }
}
