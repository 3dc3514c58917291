/*
 * Wraps errorHandler as a (Throwable) -> Unit, delegating each throwable unchanged to its onError.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class OnVideoEndedErrorHandler(private val errorHandler: ErrorHandler) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
