/*
 * Runs media3 downloads as a foreground service: it takes its DownloadManager from Koin, uses a
 * PlatformScheduler keyed by JOB_ID to restart work when requirements are met, and rebuilds the
 * ongoing notification from the current download list on each refresh. Exactly one download gets a
 * title, a percent line and a determinate bar. Any other count, zero included, gets a count title
 * and one inbox line per download.
 */
package com.norrivan.data.core

import android.annotation.SuppressLint
import android.app.Notification
import androidx.core.app.NotificationCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import androidx.media3.exoplayer.scheduler.Scheduler
import com.norrivan.data.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@UnstableApi
class MgmDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID), KoinComponent{

    companion object{
        private const val JOB_ID = 1
        private const val FOREGROUND_NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "media_download_channel"
    }

    /**
     * Resolved lazily through Koin on first access, so a DownloadManager binding must be
     * registered before the service first asks for it, or the lookup throws.
     */
    private val myDownloadManager : DownloadManager by inject()

    override fun getDownloadManager() = myDownloadManager

    /**
     * A new JobScheduler-backed scheduler is made on each call, with JOB_ID naming the job it
     * schedules.
     */
    override fun getScheduler(): Scheduler? = PlatformScheduler(this, JOB_ID)

    @SuppressLint("RestrictedApi")
    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOnlyAlertOnce(true)
            .setSilent(true)

        if (downloads.size == 1) {
            val download = downloads.first()
            // toInt truncates rather than rounds, so 99.9 percent shows as 99 and the bar only
            // reaches 100 at full completion.
            val progressPercentage = download.percentDownloaded.toInt()
            // The title decodes the request's custom data bytes as text in the platform default
            // charset; a bar maximum of 100 lets the percentage serve directly as the position.
            builder
                .setContentTitle("Downloading: ${String(download.request.data)}")
                .setContentText("Progress: $progressPercentage%")
                .setProgress(100, progressPercentage, false) // Mostra la barra di progresso
        } else {
            builder.setContentTitle("Downloading ${downloads.size} items")
            val style = NotificationCompat.InboxStyle()
            downloads.forEach { download ->
                val progressPercentage = download.percentDownloaded.toInt()
                style.addLine("${String(download.request.data)}: $progressPercentage%")
            }
            builder.setStyle(style)
        }
        return builder.build()
    }

}
