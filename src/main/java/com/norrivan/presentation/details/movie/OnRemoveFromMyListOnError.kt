/*
 * Wraps an ErrorHandler as a one-argument function from Throwable to Unit, so any failure passed
 * to it goes straight to that handler's onError.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.presentationcommon.core.ErrorHandler
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The superclass arguments record arity 1, the handler as bound receiver, and onError's name and
 * JVM signature, so this object describes itself as a reference to that method.
 */
internal class OnRemoveFromMyListOnError(
    errorHandler: ErrorHandler
) : FunctionReferenceImpl(
    1,
    errorHandler,
    ErrorHandler::class.java,
    "onError",
    "onError(Ljava/lang/Throwable;)V",
    0
), Function1<Throwable, Unit> {
    // Forwards to the bound ErrorHandler's onError
    override fun invoke(throwable: Throwable) {
        (receiver as ErrorHandler).onError(throwable)
    }
}
