package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while deleting all episodes.
internal fun deleteAllEpisodesErrorCallback(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
