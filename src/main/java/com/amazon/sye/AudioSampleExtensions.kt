/*
 * Copies an AudioSample's native data into Kotlin memory, either into a new ByteArray of exactly
 * the sample's size or into a caller's direct ByteBuffer.
 */
package com.amazon.sye

import java.nio.BufferOverflowException
import java.nio.ByteBuffer

fun AudioSample.toByteArray(): ByteArray {
    // The array is sized from the native data length, so the copy fills it exactly.
    val byteArray = ByteArray(syendk_WrapperJNI.AudioSample_getDataLength(swigCPtr, this).toInt())
    syendk_WrapperJNI.AudioSample_copyToByteArray(swigCPtr, this, byteArray)
    return byteArray
}

fun ByteBuffer.copyToByteBuffer(audioSample: AudioSample) {
    val dataLength = syendk_WrapperJNI.AudioSample_getDataLength(audioSample.swigCPtr, audioSample)
    // The size check runs before any copy, so a buffer with fewer bytes left than the sample
    // throws; the native copy starts writing at position().
    if (remaining() < dataLength.toInt()) throw BufferOverflowException()
    assert(isDirect, { "Buffer must be allocated direct." })
    syendk_WrapperJNI.AudioSample_copyToByteBuffer(
        audioSample.swigCPtr,
        audioSample,
        this,
        position().toLong(),
        dataLength
    )
}
