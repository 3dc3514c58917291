/*
 * Adapts an ErrorHandler into a function of Throwable by passing every error to its onError.
 */
package com.norrivan.presentation.details.series

import com.norrivan.presentationcommon.core.ErrorHandler

private class HandleViewActionErrorRef4(private val receiver: ErrorHandler) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) { receiver.onError(p1) }
}
