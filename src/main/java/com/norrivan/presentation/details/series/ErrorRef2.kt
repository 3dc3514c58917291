/*
 * Internal adapter that lets an ErrorHandler be used as a Throwable callback, forwarding to
 * onError.
 */
package com.norrivan.presentation.details.series

import com.norrivan.presentationcommon.core.ErrorHandler

internal class ErrorRef2(private val receiver: ErrorHandler) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) { receiver.onError(p1) }
}
