/*
 * Callback reporting a changed property as key and value strings.
 */
package com.amazon.avod.media.playback.mpb

/**
 * PropertyChanged callback
 */
fun interface PropertyChangedCallback {
    fun onPropertyChanged(key: String, value: String)
}
