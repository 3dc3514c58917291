package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while checking whether downloads have expired.
internal fun checkIfDownloadsExpiredErrorCallback(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
