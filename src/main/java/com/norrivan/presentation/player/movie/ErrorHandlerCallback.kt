/*
 * Adapts an ErrorHandler to a (Throwable) -> Unit function and forwards each throwable to onError.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.presentationcommon.core.ErrorHandler

internal class ErrorHandlerCallback(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {
    override fun invoke(p: Throwable) {
        errorHandler.onError(p)
    }
}
