/*
 * Sends any Throwable to the wrapped ErrorHandler's onError, so the handler fits where a
 * (Throwable) -> Unit is expected.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class ViewActionSecondErrorHandlerRef(
    private val errorHandler: ErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
