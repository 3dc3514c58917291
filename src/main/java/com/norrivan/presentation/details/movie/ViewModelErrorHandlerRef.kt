/*
 * Delegates each Throwable to the wrapped ErrorHandler's onError, giving a (Throwable) -> Unit
 * callback with no other handling.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class ViewModelErrorHandlerRef(
    private val errorHandler: ErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
