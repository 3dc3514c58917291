package com.norrivan.presentation.splash

import com.norrivan.presentationcommon.core.ErrorHandler

/**
 * Function-typed wrapper over ErrorHandler; invoking it passes the given throwable directly to
 * onError.
 */
internal class StartSplashVideoFlowErrorHandler(private val errorHandler: ErrorHandler) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorHandler.onError(throwable)
    }
}
