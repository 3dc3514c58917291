package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.presentationcommon.core.ErrorHandler

internal class GetWidgetErrorHandler(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {
    /**
     * Every failure is forwarded unchanged to the shared ErrorHandler; nothing is swallowed or
     * retried here.
     */
    override fun invoke(p1: Throwable) {
        errorHandler.onError(p1)
    }
}
