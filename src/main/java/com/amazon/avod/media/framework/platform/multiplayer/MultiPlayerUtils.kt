package com.amazon.avod.media.framework.platform.multiplayer

import com.amazon.avod.media.playback.ContentType
import com.amazon.video.sdk.player.PlaybackExperience

/**
 * Utility functions for Multi-Player scenarios, including DRM requirement checks based on content type and experience.
 */
object MultiPlayerUtils {
    /**
     * Determines whether Hardware DRM is required based on the content type and playback experience.
     *
     * Hardware DRM is mandatory unless:
     * - The content type is Trailer and the experience includes [PlaybackExperience.Autoplay]
     * - The content type is LiveStreaming and the experience includes [PlaybackExperience.Multiview]
     * - The experience includes [PlaybackExperience.QuickClip]
     *
     * @param contentType The type of content being played (e.g., LiveStreaming, Trailer)
     * @param playbackExperiences List of playback experiences requested (e.g., Autoplay, Multiview, QuickClip)
     * @return `true` if Hardware DRM is required, `false` otherwise
     */
    fun requiresHardwareDrm(
            contentType: ContentType,
            playbackExperiences: List<PlaybackExperience>
    ): Boolean {
        // QuickClip alone is enough for software DRM, whatever the content type. Autoplay counts
        // only for trailers and Multiview only for live streams.
        val useSoftwareDrm = (
                playbackExperiences.contains(PlaybackExperience.Autoplay) &&
                        contentType == ContentType.Trailer
                ) ||
                (
                        playbackExperiences.contains(PlaybackExperience.Multiview) &&
                                contentType == ContentType.LiveStreaming
                        ) ||
                playbackExperiences.contains(PlaybackExperience.QuickClip)
        // Example: Autoplay with LiveStreaming content still returns true, so hardware DRM is
        // required.
        return !useSoftwareDrm
    }
}
