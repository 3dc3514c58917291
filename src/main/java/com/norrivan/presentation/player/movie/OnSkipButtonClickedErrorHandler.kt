/*
 * A (Throwable) -> Unit callback; each invocation just passes the throwable to
 * errorHandler.onError.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class OnSkipButtonClickedErrorHandler(private val errorHandler: ErrorHandler) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
