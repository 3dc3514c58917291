package com.amazon.video.sdk.player.contentconfig

import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.VideoType

/**
 * Indicates if [ContentConfig] is a Live Linear type.
 *
 * [ContentConfig] is Live Linear when [ContentConfig.videoType] is [VideoType.LiveLinear], or
 * when [ContentConfig.playbackEnvelope] is `null` and [ContentConfig.videoType] is
 * [VideoType.Live].
 */
fun ContentConfig.isLiveLinear(): Boolean {
    // Live content with a non-null playback envelope is not treated as Live Linear.
    return (videoType == VideoType.LiveLinear ||
        ((playbackEnvelope == null) && (videoType == VideoType.Live)))

}
