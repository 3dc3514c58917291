/*
 * Bundles the eight callbacks into one object, so a backend gets every notification target at
 * once; an implementation must supply all of them, since none is nullable.
 */
package com.amazon.avod.media.playback.mpb

/**
 * Set of callbacks the Media Pipeline Backend invokes while it plays.
 */
interface MediaPipelineBackendCallbacks {
    val bufferUnderrunCallback: BufferUnderrunCallback
    val playbackStartedCallback: PlaybackStartedCallback
    val endOfStreamCallback: EndOfStreamCallback
    val errorCallback: ErrorCallback
    val readyToPlayCallback: ReadyToPlayCallback
    val propertyChangedCallback: PropertyChangedCallback
    val sampleAddReferenceCallback: SampleAddReferenceCallback
    val sampleRemoveReferenceCallback: SampleRemoveReferenceCallback
}
