/*
 * Single-method callback, usable as a lambda, that receives the focus change as a plain Int.
 */
package com.amazon.video.sdk.player.audiofocus

/**
 * Told about audio focus changes of the player (the AudioManager.AUDIOFOCUS_* values).
 */
fun interface ATVAudioFocusChangeListener {
    fun onAudioFocusChange(focusChange: Int)
}
