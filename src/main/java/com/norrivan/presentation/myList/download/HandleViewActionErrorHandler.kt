/*
 * Forwards a failed view action unchanged to the supplied error handler.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

fun handleViewActionError(
    errorHandler: ErrorHandler,
    error: Throwable,
) {
    errorHandler.onError(error)
}
