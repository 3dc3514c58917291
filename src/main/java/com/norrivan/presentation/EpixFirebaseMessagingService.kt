/*
 * Receives Firebase Cloud Messaging events and splits the pushes between two SDKs. New tokens go
 * to Apptentive. Apptentive pushes become a local notification whose tap opens the pending intent
 * that Apptentive builds, and every other push is handed to Braze. The notification uses a single
 * channel, created on demand, that is described by the companion constants.
 */
package com.norrivan.presentation

import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.apptentive.android.sdk.Apptentive
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class EpixFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        Apptentive.setPushNotificationIntegration(Apptentive.PUSH_PROVIDER_APPTENTIVE, newToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        if (Apptentive.isApptentivePushNotification(data)) {
            // Apptentive gives the pending intent through a callback; when it is null, the push is
            // dropped and no notification appears.
            Apptentive.buildPendingIntentFromPushNotification({ pendingIntent ->
                if (pendingIntent != null) {
                    val title = Apptentive.getTitleFromApptentivePush(data)
                    val body = Apptentive.getBodyFromApptentivePush(data)
                    // Runs on each push; recreating a channel with the same ID leaves the existing
                    // channel as it is.
                    createNotificationChannel()

                    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(com.apptentive.android.sdk.R.drawable.apptentive_ic_stat_notify_a)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setContentIntent(pendingIntent)

                    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    // The fixed ID 0 means each new Apptentive notification replaces the previous
                    // one instead of stacking.
                    notificationManager.notify(0, builder.build())
                }
            }, data)
        } else {
            BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)
        }
    }

    private fun createNotificationChannel() {
        // Notification channels only exist from Android O onward; on older versions the builder
        // ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            channel.description = CHANNEL_DESCRIPTION
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    companion object {
        const val CHANNEL_DESCRIPTION = "Epix Message Center"
        const val CHANNEL_NAME = "Epix"
        const val CHANNEL_ID = "com.apptentive.NOTIFICATION_CHANNEL_MESSAGE_CENTER"
    }
}
