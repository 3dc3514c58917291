/*
 * Forwards a failure from tracking the delete-all-episodes event to the error handler.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

fun trackDeleteAllEpisodesError(
    errorHandler: ErrorHandler,
    error: Throwable,
) {
    errorHandler.onError(error)
}
