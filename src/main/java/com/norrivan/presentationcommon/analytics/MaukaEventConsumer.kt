/*
 * Collects events from the store's flow in the supplied scope and hands each one to trackEvent,
 * then calls extractData on the result. Anything thrown during that step goes to errorHandler,
 * except a CancellationException.
 */
package com.norrivan.presentationcommon.analytics

import com.norrivan.domain.extractData
import com.norrivan.presentationcommon.core.ErrorHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MaukaEventConsumer(
    private val eventStore: EventStore,
    private val coroutineScope: CoroutineScope,
    private val trackEvent: TrackEvent,
    private val errorHandler: ErrorHandler
) : EventConsumer {
    private var job: Job? = null
    override fun start() {
        // Calling start again while the collecting job is still active does nothing, so no second
        // collector is launched.
        if (job?.isActive == true) return
        this.job = coroutineScope.launch {
            // The try sits inside collect, so one failing event does not stop later events from
            // being handled.
            eventStore.event.collect { event ->
                try {
                    trackEvent(event).extractData()
                } catch (e: Throwable) {
                    // Cancellation is swallowed; every other failure goes to the error handler
                    if (e !is CancellationException) errorHandler.onError(e)
                }
            }
        }
    }
}
