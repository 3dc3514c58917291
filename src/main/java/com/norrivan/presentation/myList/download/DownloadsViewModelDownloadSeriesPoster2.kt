package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while downloading a series poster.
internal fun downloadSeriesPosterErrorCallback(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
