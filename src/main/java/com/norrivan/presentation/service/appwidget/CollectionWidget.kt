package com.norrivan.presentation.service.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class CollectionWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Every placed widget's id, not only those passed to this update, goes into the worker's
        // input data under the "appWidgetIds" key, as the unique work replaces any earlier one.
        val data = Data.Builder()
            .putIntArray(
                "appWidgetIds",
                appWidgetManager.getAppWidgetIds(ComponentName(context, CollectionWidget::class.java))
            )
            .build()
        // Repeats once a day after this first enqueue.
        val updateRequest = PeriodicWorkRequestBuilder<UpdateCollectionWidgetWorker>(1, TimeUnit.DAYS)
            .setInputData(data)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "CollectionWidgetUpdate",
            ExistingPeriodicWorkPolicy.REPLACE,
            updateRequest
        )
    }

    override fun onDisabled(context: Context) {
    }

    /**
     * Runs only when the first instance of this widget is placed, so further instances add no
     * event.
     */
    override fun onEnabled(context: Context) {
        // Track that a home widget was added
        val workRequest = OneTimeWorkRequestBuilder<TrackEventWorker>().build()
        WorkManager.getInstance(context).enqueue(workRequest)
    }

}
