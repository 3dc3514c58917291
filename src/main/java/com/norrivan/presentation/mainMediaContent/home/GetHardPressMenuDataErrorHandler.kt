/*
 * Wraps ErrorHandler as a (Throwable) -> Unit function that passes each throwable straight to
 * onError.
 */
package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.presentationcommon.core.ErrorHandler

internal class GetHardPressMenuDataErrorHandler(
    private val errorHandler: ErrorHandler
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        errorHandler.onError(p1)
    }
}
