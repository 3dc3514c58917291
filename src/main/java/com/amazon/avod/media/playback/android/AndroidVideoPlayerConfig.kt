package com.amazon.avod.media.playback.android

import amazon.android.config.ServerConfigBase

/**
 * Server config parameters for the Android video player.
 */
object AndroidVideoPlayerConfig : ServerConfigBase() {
    /**
     * Defaults to true, so buffering before prepare is prevented unless the server sets this key
     * to false.
     */
    private val mPreventBufferTransitionBeforePrepare =
            newBooleanConfigValue("androidVideoPlayer_preventBufferBeforePrepare", true)

    /**
     * Should we prevent a player from going into buffering before player prepared.
     */
    fun shouldPreventBufferBeforePrepare(): Boolean = mPreventBufferTransitionBeforePrepare.value
}
