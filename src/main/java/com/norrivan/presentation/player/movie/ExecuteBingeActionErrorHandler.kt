/*
 * A (Throwable) -> Unit callback that hands each throwable, unchanged, to errorHandler.onError.
 */
package com.norrivan.presentation.player.movie

import com.norrivan.presentationcommon.core.ErrorHandler

class ExecuteBingeActionErrorHandler(private val errorHandler: ErrorHandler) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
