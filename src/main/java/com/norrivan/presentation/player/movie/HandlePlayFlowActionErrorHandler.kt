/*
 * Function object of type (Throwable) -> Unit that forwards every throwable to
 * errorHandler.onError.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class HandlePlayFlowActionErrorHandler(private val errorHandler: ErrorHandler) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
