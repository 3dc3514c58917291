package com.amazon.avod.media.playback.mpb

/**
 * Ready To Play Callback
 */
fun interface ReadyToPlayCallback {
    /**
     * Carries no arguments, and as a fun interface it accepts a lambda.
     */
    fun onReadyToPlay()
}
