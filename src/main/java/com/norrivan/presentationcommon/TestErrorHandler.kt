package com.norrivan.presentationcommon

import com.norrivan.domain.model.ApiError
import com.norrivan.presentationcommon.core.ErrorHandler

/**
 * An [ErrorHandler] that records the last error it receives and prints logged messages
 */
class TestErrorHandler : ErrorHandler {
    // Overrides
    override fun onError(error: Throwable) {
        wasCalled = true

        // Only the most recent error is kept; earlier ones are overwritten.
        this.lastError = error
    }

    override fun log(error: Throwable) {
        print(error.message)
    }

    override fun logErrorWithDetails(error: ApiError) {
        print(error.message)
    }

    override fun handleApiError(error: ApiError) {
        print(error.message)
    }
    // endregion Overrides

    // Property Requests
    private var wasCalled: Boolean = false
    /**
     * Stays null until onError is called; log and handleApiError only print and never set it.
     */
    var lastError: Throwable? = null
    // endregion Property Requests
}
