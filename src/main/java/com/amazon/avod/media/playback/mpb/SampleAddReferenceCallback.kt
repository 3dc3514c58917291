package com.amazon.avod.media.playback.mpb

import java.nio.ByteBuffer

/**
 * Callback to add sample reference.
 */
fun interface SampleAddReferenceCallback {
    /**
     * sampleData is nullable, so implementations must handle a null buffer.
     */
    fun onSampleAddReference(sampleData: ByteBuffer?)
}
