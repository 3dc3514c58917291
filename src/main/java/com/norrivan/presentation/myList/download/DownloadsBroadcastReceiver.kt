/*
 * Sends the user to the app's downloads section when a DownloadManager notification is clicked, by
 * starting DeeplinkActivity with a deep-link URI; FILTER is the intent filter used to register it.
 */
package com.norrivan.presentation.myList.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.norrivan.presentation.DeeplinkActivity
import com.norrivan.presentation.R

class DownloadsBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // A download-complete broadcast matches neither branch and is ignored.
            DownloadManager.ACTION_NOTIFICATION_CLICKED,
                DownloadManager.ACTION_VIEW_DOWNLOADS -> {
                val i = Intent(context, DeeplinkActivity::class.java)
                // Builds "<app_flavour>://navigate/app_section/downloads" from the flavour string
                // resource.
                i.data = Uri.parse(context.resources.getString(R.string.app_flavour) + ":" + NAVIGATE_TO_DOWNLOADS_PATH)
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // NEW_TASK is needed to start an activity from a receiver context; together with
                // CLEAR_TASK, the existing task is cleared first.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            }
        }
    }

    companion object {
        private const val NAVIGATE_TO_DOWNLOADS_PATH = "//navigate/app_section/downloads"
        val FILTER: IntentFilter by lazy {
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE).apply {
                addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
            }
        }
    }
}
