/*
 * Forwards any Throwable to the wrapped ErrorHandler's onError, so it can serve as a (Throwable)
 * -> Unit callback.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class AddToMyListErrorHandlerRef(
    private val errorHandler: ErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
