/*
 * Adapts an ErrorHandler into a (Throwable) -> Unit callback that passes each throwable unchanged
 * to onError.
 */
package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.presentationcommon.core.ErrorHandler

// Error handling
internal class PlayExtrasErrorHandler(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
