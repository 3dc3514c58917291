package com.amazon.avod.playbackclient.displaymode

import com.amazon.atvplaybackdevice.types.VideoQuality
import com.amazon.atvplaybackresource.ResponseTitleRendition
import com.google.common.base.Optional

/**
 * UHD checks for both parsed renditions and raw video quality strings.
 */
object PlaybackUhdUtils {

    /**
     * Determines whether or not UHD video is available for playback
     * @param titleRendition presentation information about a title
     * @return true if UHD video playback is available, false otherwise
     */
    fun isUhdPlaybackAvailable(titleRendition: ResponseTitleRendition): Boolean =
        titleRendition.videoQuality.orNull() == VideoQuality.UHD

    /**
     * Determines whether or not UHD video is available for playback
     * @param videoQuality video quality description information about a title
     * @return true if UHD video playback is available, false otherwise
     */
    fun isUhdPlaybackAvailable(videoQuality: Optional<String>): Boolean =
        if (videoQuality.isPresent) { isUhdPlaybackAvailable(videoQuality.get())
        } else false

    /**
     * Exact, case-sensitive match against the UHD enum value; an absent Optional never reaches
     * here and yields false.
     */
    private fun isUhdPlaybackAvailable(videoQuality: String): Boolean =
        videoQuality == VideoQuality.UHD.value
}
