/*
 * Exposes the wrapped ErrorHandler's onError as a (Throwable) -> Unit callback, forwarding each
 * Throwable as received.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class InitErrorHandlerRef(
    private val errorHandler: ErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
