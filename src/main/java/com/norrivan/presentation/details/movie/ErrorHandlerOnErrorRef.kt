/*
 * Wraps ErrorHandler.onError as a (Throwable) -> Unit function and hands every Throwable to it
 * unchanged.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class ErrorHandlerOnErrorRef(
    private val errorHandler: ErrorHandler,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
