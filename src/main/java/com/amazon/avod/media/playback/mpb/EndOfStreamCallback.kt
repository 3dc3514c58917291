package com.amazon.avod.media.playback.mpb

/**
 * End Of Stream Callback
 */
fun interface EndOfStreamCallback {
    /**
     * Invoked when the backend has played out the last scheduled sample.
     */
    fun onEndOfStream()
}
