package com.amazon.avod.media.playback.mpb

/**
 * Interface for a callback to notify of video MediaPlayer running out of scheduled video frames to play
 */
interface BufferUnderrunCallback {
    /**
     * Invoked by video MediaPlayer when it runs out of video frames to play
     */
    fun onBufferUnderrun()
}
