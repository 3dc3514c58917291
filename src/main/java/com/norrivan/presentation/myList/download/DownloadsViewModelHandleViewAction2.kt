package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while handling a view action.
internal fun handleViewActionErrorCallback2(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
