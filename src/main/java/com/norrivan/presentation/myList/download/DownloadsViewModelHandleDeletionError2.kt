package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while handling a deletion error.
internal fun handleDeletionErrorCallback(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
