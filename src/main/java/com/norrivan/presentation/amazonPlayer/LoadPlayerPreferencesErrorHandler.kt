/*
 * A function object that forwards each Throwable it is invoked with to the wrapped ErrorHandler's
 * onError.
 */
package com.norrivan.presentation.amazonPlayer

import com.norrivan.presentationcommon.core.ErrorHandler

private class LoadPlayerPreferencesErrorHandler(
    private val receiver: ErrorHandler
) : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        receiver.onError(p1)
    }

}
