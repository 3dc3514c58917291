package com.amazon.avod.media.playback.mpb

import java.nio.ByteBuffer

/**
 * Callback to remove sample reference.
 */
fun interface SampleRemoveReferenceCallback {
    /**
     * Nullable like onSampleAddReference, so implementations must handle a null buffer here too.
     */
    fun onSampleRemoveReference(sampleData: ByteBuffer?)
}
