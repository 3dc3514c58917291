package com.amazon.avod.media.playback.mpb

/**
 * An exception for Media Pipeline Backend.
 */
class MediaPipelineBackendException(message: String, val resultCode: MediaPipelineBackendResultCode) : Exception(message)
