/*
 * Adapts an ErrorHandler into a plain (Throwable) -> Unit function that forwards every throwable
 * to the handler's onError.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

class DeleteEventErrorHandler(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {
    override operator fun invoke(e: Throwable) {
        errorHandler.onError(e)
    }
}
