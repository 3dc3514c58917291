/*
 * Sends every exception that reaches this coroutine context element to the view model's
 * errorHandler.
 */
package com.norrivan.presentation.details.series

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SeriesDetailsViewModelExceptionHandler(key: CoroutineExceptionHandler.Key,
                                              private val model: SeriesDetailsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The context is unused, so failures from any coroutine get identical handling.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.errorHandler.onError(exception)
    }
}
