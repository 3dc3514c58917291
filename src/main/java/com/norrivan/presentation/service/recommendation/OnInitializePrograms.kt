/*
 * Schedules background refreshing of the home-screen preview content when this broadcast arrives.
 * If the preview channel API is available, it enqueues UpdateMediaHomeVideoWorker to repeat every
 * HOURS_REPEAT_INTERVAL hours.
 */
package com.norrivan.presentation.service.recommendation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.mediahome.video.PreviewChannelHelper
import java.util.concurrent.TimeUnit

class OnInitializePrograms : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context leaves nothing to check or schedule, so the broadcast is ignored.
        context?.let {
            if (PreviewChannelHelper(it).isAvailable()) {
                // Schedule background job
                val request = PeriodicWorkRequest.Builder(
                    UpdateMediaHomeVideoWorker::class.java,
                    HOURS_REPEAT_INTERVAL,
                    TimeUnit.HOURS
                ).build()

                WorkManager.getInstance(it)
                    .enqueue(request)
            }
        }
    }

    companion object {
        /**
         * Read as hours, since TimeUnit.HOURS is passed beside it when the request is built.
         */
        const val HOURS_REPEAT_INTERVAL = 12L
    }
}
