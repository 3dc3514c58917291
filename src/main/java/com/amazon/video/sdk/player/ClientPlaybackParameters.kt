package com.amazon.video.sdk.player

/**
 * Config to pass client playback parameters
 */

interface ClientPlaybackParameters {

    /**
     * Sets a client playback parameter
     */
    fun setParam(key: String, value: String?)

    /**
     * Client playback parameter to retrieve from the player. Returns null if parameter is not set yet
     */
    fun getParam(key: String): String?

    /**
     * Keys of the client playback parameters
     */
    val keySet: Set<String>
}
