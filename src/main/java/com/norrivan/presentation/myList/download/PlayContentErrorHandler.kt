/*
 * Forwards a content playback failure unchanged to the supplied error handler.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

fun playContentError(
    errorHandler: ErrorHandler,
    error: Throwable,
) {
    errorHandler.onError(error)
}
