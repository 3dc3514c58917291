/*
 * Exposes a single video stream whose active and available variants are refreshed from player
 * resolutions through updateVariants, while the lifecycle callbacks do nothing.
 */
package com.amazon.video.sdk.stream

import android.view.ViewGroup
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.video.sdk.player.PlaybackSessionLifecycle

class VideoStreamGroupImpl: VideoStreamGroup, PlaybackSessionLifecycle {
    /**
     * The same instance serves as activeStream and as the sole element of streams, so updates made
     * by updateVariants show through both.
     */
    private val videoStream = VideoStreamData()

    override val type: StreamType = StreamType.Video

    override val activeStream: VideoStream = videoStream

    override val streams: List<VideoStream> = listOf(videoStream)

    override fun onPrepared(videoPresentation: VideoPresentation) {}

    override fun onParentViewChanged(parentView: ViewGroup) {}

    override fun onTerminate() {}

    override fun onDestroy() {}

    fun updateVariants(currentResolution: VideoResolution?, availableResolutions: Array<out VideoResolution>) {
        videoStream.activeVariant = resolveStreamQuality(currentResolution)
        // distinct() collapses bands that share a variant while keeping first-seen order, e.g.
        // [SUB_SD, HD, UNKNOWN] maps to [SD, HD, SD] and becomes [SD, HD].
        videoStream.variants = availableResolutions.map { resolution -> resolveStreamQuality(resolution) }.distinct()
    }

    fun resolveStreamQuality(resolution: VideoResolution?): VideoVariant {
        // A null resolution, or any band not listed, yields SD, as do SUB_SD and UNKNOWN.
        return when (resolution?.resolutionBand) {
            VideoResolution.ResolutionBand.SUB_SD -> VideoVariant.SD
            VideoResolution.ResolutionBand.QHD -> VideoVariant.QHD
            VideoResolution.ResolutionBand.HD -> VideoVariant.HD
            VideoResolution.ResolutionBand.HD_1080P -> VideoVariant.HD_1080
            VideoResolution.ResolutionBand.ULTRA_HD -> VideoVariant.UHD
            VideoResolution.ResolutionBand.UNKNOWN -> VideoVariant.SD
            else -> { VideoVariant.SD }
        }
    }
}
