/*
 * Base class for the player's source factories. create merges one video source with audio and
 * subtitle sources into a MergingMediaSource, and subclasses supply the data source factory and
 * the video source. Media3 downloads get only the video source. Otherwise a non-empty track list
 * is used, while an empty list falls back to the single audioUrl or subtitleUrl; blank URLs yield
 * null sources, which are filtered out.
 */
package com.norrivan.presentation.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.C.SELECTION_FLAG_DEFAULT
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import com.norrivan.domain.playFlowActions.PlayContent

@UnstableApi
abstract class MediaSourceFactory {
    protected abstract val dataSourceFactory: DataSource.Factory
    /**
     * Overrides of createAudioSource and createSubtitleMediaSource are called from here, so a
     * subclass's versions, such as the DRM-aware audio source, take effect.
     */
    fun create(playContent: PlayContent): MediaSource {
        if (playContent.wasDownloadedWithMedia3) {
            val mediaArray = listOfNotNull(
                createVideoMediaSource(playContent)
            ).toTypedArray()
            return MergingMediaSource(*mediaArray)
        }
        val videoSource = createVideoMediaSource(playContent)

        // Example: two audio tracks, no subtitle tracks and a blank subtitleUrl give the video
        // source plus two audio sources, three in all.
        val audioSources = if (playContent.audioTracks.isEmpty()) {
            listOf(createAudioSource(playContent.audioUrl))
        } else {
            playContent.audioTracks.map {
                createAudioSource(it.location)
            }
        }

        val subtitleSources = if (playContent.subtitleTracks.isEmpty()) {
            listOf(createSubtitleMediaSource(playContent.subtitleUrl))
        } else {
            playContent.subtitleTracks.map {
                createSubtitleMediaSource(it.location)
            }
        }

        val mediaArray = listOf(videoSource)
            .plus(audioSources)
            .plus(subtitleSources)
            .filterNotNull()
            .toTypedArray()
        return MergingMediaSource(*mediaArray)
    }

    protected abstract fun createVideoMediaSource(playContent: PlayContent): MediaSource
    protected fun String.toUri(): Uri = Uri.parse(this)
    protected open fun createAudioSource(url: String): MediaSource? = if (url.isBlank()) {
        null
    } else {
        ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(url.toUri()))
    }

    /**
     * Every subtitle is marked as English WebVTT with the default selection flag, whichever track
     * it came from.
     */
    protected open fun createSubtitleMediaSource(urlToVtt: String): MediaSource? {
        if (urlToVtt.isBlank()) {
            return null
        }
        val subtitle = MediaItem.SubtitleConfiguration.Builder(urlToVtt.toUri())
            .setMimeType(MimeTypes.TEXT_VTT)
            .setLanguage("en")
            .setSelectionFlags(SELECTION_FLAG_DEFAULT)
            .build()
        // C.TIME_UNSET leaves the subtitle duration unknown.
        return SingleSampleMediaSource.Factory(dataSourceFactory)
            .createMediaSource(subtitle, C.TIME_UNSET)
    }
}
