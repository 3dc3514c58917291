package com.amazon.avod.media.playback.mpb

/**
 * Error Callback
 */
fun interface ErrorCallback {
    /**
     * Invoked when the backend fails; the result code tells which failure occurred.
     */
    fun onError(resultCode: MediaPipelineBackendResultCode, message: String)
}
