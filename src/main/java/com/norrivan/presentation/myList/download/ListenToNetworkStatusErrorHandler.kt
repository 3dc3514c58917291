/*
 * Forwards a failure from listening to network status to the supplied error handler.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

fun listenToNetworkStatusError(
    errorHandler: ErrorHandler,
    error: Throwable,
) {
    errorHandler.onError(error)
}
