/*
 * Exposes an ErrorHandler as a Function1<Throwable, Unit> so it can go where a function is
 * expected, with no filtering.
 */
package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.presentationcommon.core.ErrorHandler

internal class RefreshDataErrorHandler(
    private val errorHandler: ErrorHandler
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
