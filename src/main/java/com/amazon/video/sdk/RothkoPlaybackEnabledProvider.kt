package com.amazon.video.sdk

/**
 * Configuration for Rothko playback enablement.
* The purpose of this interface is to expose a way to retrieve the current
* state of the Rothko playback flag.
* <p/>
 * Currently there is a single method (<em>isRothkoPlaybackEnabled</em>)
*/
interface RothkoPlaybackEnabledProvider {
    /**
     * Declared val, so callers can only read the flag through this interface.
     */
    val isRothkoPlaybackEnabled: Boolean
}
