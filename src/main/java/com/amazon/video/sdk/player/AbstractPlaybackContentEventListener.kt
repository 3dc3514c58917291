package com.amazon.video.sdk.player

import com.amazon.avod.media.VideoResolution
import com.amazon.avod.playback.PlaybackContentEventListener

/**
 * Abstract implementation of PlaybackContentEventListener that no-op's the original interface functions.
 */
object AbstractPlaybackContentEventListener : PlaybackContentEventListener {
    /**
     * Metadata is dropped. A null resolution array or any frame rate is accepted without checks.
     */
    override fun onContentMetadataAvailable(
            availableVideoResolutions: Array<VideoResolution>?,
            videoFramerateFps: Double,
    ) {}

    override fun onContentDownloaded() {}
}
