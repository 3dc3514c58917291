package com.amazon.video.sdk

/**
 * Error code passed to ObservableFutureCallback.onFailure. Implemented by the SDK's error enums.
 */
interface FailureErrorCode {
    /**
     * The code as a string, for logs and reports.
     */
    fun errorCode(): String
}
