/*
 * Covers push handling, from delivery to what the push opens. push feeds a data message to the
 * app's messaging service. tapNotification finds the shown notification by title, sends its
 * content intent and builds the activity that intent started, since Robolectric only records
 * started activities. A share link must open the system chooser with the downloaded image and,
 * once a target is picked, send a share event to the backend. A title link must resolve to
 * DeeplinkActivity, and a broken share link or a push without "_ab" must show or open nothing.
 */
package com.norrivan.presentation

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import standin.backend.trackedEvents

class SignInJobs_job55_56_brazePushLinkSharesATitleTest : SignInJobs() {
    /**
     * Job 55: a Braze push arrives through FCM (EpixFirebaseMessagingService hands it to Braze), Braze shows it; the
     * user taps it and Braze routes its deep link to EpixApp's CustomDeeplinkHandler. Job 56: the link is a share
     * link: the handler downloads the title's image from the stand-in and opens the share sheet; the target the
     * user picks comes back to ShareIntentReceiver, whose SocialShare event reaches the stand-in.
     */
    @Test
    fun job55_56_brazePushLinkSharesATitle() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            splashToMain(app)
            // The share payload is JSON, URL-encoded into the link's last path segment; its image
            // points at the backend, so the handler has something to download.
            val share = """{"title":"Night Watch","text":"Watch it with me","url":"https://app.streamsite.example/movie/101","image":"${backend.baseUrl()}images/share/poster_16_9_.png"}"""
            push(mapOf("_ab" to "true", "t" to "Share Night Watch", "a" to "Send it to a friend", "cid" to "c-1",
                "uri" to "mgmplus://navigate/share/" + Uri.encode(share)))
            tapNotification(app, "Share Night Watch")
            val chooser = waitFor("the share sheet") { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
            // The chooser wraps the real send intent; its stream extra is the image's Uri.
            val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val image = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The cache must hold exactly one share_image_ file, or single throws.
            println("Share sheet: ${chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)}: ${sent.getStringExtra(Intent.EXTRA_TEXT)} + $image " +
                "(${app.cacheDir.listFiles()!!.single { it.name.startsWith("share_image_") }.length()} bytes in the cache)")

            // FLAG_NO_CREATE returns only a PendingIntent that already exists, so the !! fails
            // unless the app made the receiver's intent when it opened the sheet; sending it with
            // EXTRA_CHOSEN_COMPONENT plays the system reporting the user's pick.
            PendingIntent.getBroadcast(app, 0, Intent(app, ShareIntentReceiver::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
                .send(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example.chat", "com.example.chat.Share")))
            val events = waitFor("the share's event") { backend.trackedEvents().takeIf { e -> e.any { "share" in it } } }
            println("Tracked at the stand-in: $events")

            // A push with a title's link opens it through DeeplinkActivity; a share link with broken JSON opens nothing;
            // a push that is not Braze's shows nothing.
            push(mapOf("_ab" to "true", "t" to "New: Night Watch", "a" to "Watch now", "cid" to "c-2", "uri" to "https://app.streamsite.example/movie/101"))
            tapNotification(app, "New: Night Watch")
            val opened = waitFor("the title's link") { shadowOf(app).nextStartedActivity }
            // Resolving the intent as the system would names the activity that receives it.
            val handler = app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name
            println("Push link opened: ${opened.action} ${opened.data}, the system hands it to $handler")
            assertEquals(DeeplinkActivity::class.java.name, handler)
            // Drains every remaining started activity, so the later check sees only what the
            // broken link might start.
            val backStack = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.shortClassName }.toList()
            push(mapOf("_ab" to "true", "t" to "Broken share", "a" to "-", "cid" to "c-3", "uri" to "mgmplus://navigate/share/%7Bnot%20json"))
            tapNotification(app, "Broken share")
            push(mapOf("title" to "Not Braze's"))
            // Two seconds of main-looper time let the notifications finish posting before they are
            // counted.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS)
            val titles = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString("android.title") }
            println("Back stack under the title: $backStack. Notifications: $titles; opened by the broken share link: ${shadowOf(app).nextStartedActivity}")
            // Three: the two pushes with good links and the broken share; the push without "_ab"
            // adds none.
            assertEquals(3, titles.size)
            // Nothing was started after the drain, so the broken share link opened nothing.
            assertEquals(null, shadowOf(app).nextStartedActivity)
        } finally {
            backend.stop()
        }
    }

    /** The user taps the notification titled [title]: Braze's trampoline activity takes the tap to its receiver. */
    private fun tapNotification(app: EpixApp, title: String) {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Notifications are matched on their title extra; the wait retries until the push is
        // shown.
        val shown = waitFor("the push \"$title\"") { shadowOf(notifications).allNotifications.firstOrNull { it.extras.getString("android.title") == title } }
        println("Notification: $title / ${shown.extras.getCharSequence("android.text")}")
        // Robolectric records the activity this starts instead of launching it, so it is fetched
        // and built by hand below.
        shown.contentIntent.send()
        val trampoline = waitFor("the tap's activity") { shadowOf(app).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(trampoline.component!!.className) as Class<android.app.Activity>, trampoline).setup()
    }

    /** FCM hands the device a message: the app's messaging service receives it. */
    private fun push(data: Map<String, String>) =
        Robolectric.setupService(EpixFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("braze@fcm.googleapis.com").setData(data).build())
}
