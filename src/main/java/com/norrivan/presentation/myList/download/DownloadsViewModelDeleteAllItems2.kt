package com.norrivan.presentation.myList.download

import com.norrivan.presentationcommon.core.ErrorHandler

// Error callback passed along while deleting all items.
internal fun deleteAllItemsErrorCallback(errorHandler: ErrorHandler): (Throwable) -> Unit =
    errorHandler::onError
