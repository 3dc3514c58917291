/*
 * Sends one home-widget view analytics event as a WorkManager background job, passing it to a
 * TrackEvent taken from Koin and then returning success.
 */
package com.norrivan.presentation.service.appwidget

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.presentationcommon.analytics.TrackEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TrackEventWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), KoinComponent {

    /**
     * Looked up lazily from Koin, because WorkManager builds this worker through its two-argument
     * constructor and passes no other dependencies.
     */
    private val trackEvent: TrackEvent by inject()

    override fun doWork(): Result {
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.HOME_WIDGET))
        return Result.success()
    }
}
