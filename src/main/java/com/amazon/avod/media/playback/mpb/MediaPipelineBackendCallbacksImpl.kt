package com.amazon.avod.media.playback.mpb

/**
 * Implementation of [MediaPipelineBackendCallbacks]
 */
data class MediaPipelineBackendCallbacksImpl(
    override val bufferUnderrunCallback: BufferUnderrunCallback,
    override val playbackStartedCallback: PlaybackStartedCallback,
    override val endOfStreamCallback: EndOfStreamCallback,
    override val errorCallback: ErrorCallback,
    override val readyToPlayCallback: ReadyToPlayCallback,
    override val propertyChangedCallback: PropertyChangedCallback,
    override val sampleAddReferenceCallback: SampleAddReferenceCallback,
    override val sampleRemoveReferenceCallback: SampleRemoveReferenceCallback,
) : MediaPipelineBackendCallbacks
