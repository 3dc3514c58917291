/*
 * Throttles values through an Rx PublishSubject. throttleFirst lets one value per window through,
 * and the subscription made at construction delivers that value to the callback on the
 * post-execution scheduler. Stream errors go to the ErrorHandler.
 */
package com.norrivan.presentation.core

import com.norrivan.domain.SchedulerProvider
import com.norrivan.presentationcommon.core.ErrorHandler
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Passes the first value given to [bounce] on to [cb] (on the post-execution scheduler) and drops the
 * values that follow within [window] [unit]s of it, so a double tap acts once. Written from its callers
 * (the older details and my-list view models); [dispose] stops it.
 */
class Bouncer<T : Any>(
    schedulerProvider: SchedulerProvider,
    errorHandler: ErrorHandler,
    window: Long = DEFAULT_WINDOW_MS,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    cb: (T) -> Unit
) {
    /** The form the my-list view model calls, naming the callback onDelivered. */
    constructor(
        schedulerProvider: SchedulerProvider,
        errorHandler: ErrorHandler,
        onDelivered: (T) -> Unit
    ) : this(schedulerProvider, errorHandler, DEFAULT_WINDOW_MS, TimeUnit.MILLISECONDS, onDelivered)

    private val values = PublishSubject.create<T>()

    /**
     * Because the subscription is made in the initialiser, values given to bounce are handled from
     * construction until dispose, and are dropped after it. With the 1000ms default, taps at 0,
     * 400 and 1100ms deliver the first and the third.
     */
    private val subscription: Disposable = values
        .throttleFirst(window, unit)
        .observeOn(schedulerProvider.postExecutionScheduler)
        .subscribe({ cb(it) }, errorHandler::onError)

    fun bounce(value: T) = values.onNext(value)

    fun dispose() = subscription.dispose()

    companion object {
        private const val DEFAULT_WINDOW_MS = 1000L
    }
}
