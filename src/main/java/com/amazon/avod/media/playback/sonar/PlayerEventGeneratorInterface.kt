package com.amazon.avod.media.playback.sonar

/**
 * Implemented by player event generators that can be terminated.
 */
interface PlayerEventGeneratorInterface {
    /**
     * Releases what the generator set up; call it when the generator is no longer needed.
     */
    fun terminate()
}
