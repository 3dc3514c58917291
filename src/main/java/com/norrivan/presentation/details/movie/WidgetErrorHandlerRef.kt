/*
 * Routes every Throwable to the wrapped ErrorHandler's onError, letting it be passed as a
 * (Throwable) -> Unit callback.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class WidgetErrorHandlerRef(
    private val errorHandler: ErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
