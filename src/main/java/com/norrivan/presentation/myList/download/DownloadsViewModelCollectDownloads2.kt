package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while collecting downloads.
internal fun collectDownloadsErrorCallback(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
