/*
 * Contract for asking whether a playback option is available; a check may throw MediaException.
 */
package com.amazon.video.sdk.capabilities

import com.amazon.avod.media.framework.error.MediaException

interface PlaybackOptions {
    @Throws(MediaException::class)
    fun isSupported(key: PlaybackOption): Boolean
}
