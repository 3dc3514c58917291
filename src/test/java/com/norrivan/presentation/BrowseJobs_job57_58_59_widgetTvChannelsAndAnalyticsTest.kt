/*
 * Drives the widget, TV-channel and analytics paths through Robolectric shadows. Widgets are
 * created with ShadowAppWidgetManager. The INITIALIZE_PROGRAMS broadcast goes to
 * OnInitializePrograms first without and then with a media home provider installed. Tracked events
 * are read back from BackendServer through the standin.backend helpers. The order matters:
 * watchedBefore comes before the widgets are created, the phone case comes before the provider is
 * added, and expireSessions comes only after the first widget event has been seen.
 */
package com.norrivan.presentation

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ProviderInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.mediahome.video.PreviewChannelHelper
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.service.appwidget.CollectionWidget
import com.norrivan.presentation.service.recommendation.OnInitializePrograms
import com.norrivan.presentation.service.recommendation.UpdateMediaHomeVideoWorker
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.expireSessions
import standin.backend.trackedEvents
import standin.backend.watchedBefore

/**
 * The backend's lifecycle, the Koin teardown and the phone screen size all come from BrowseJobs.
 */
class BrowseJobs_job57_58_59_widgetTvChannelsAndAnalyticsTest : BrowseJobs() {
    /**
     * Job 57: the user puts two collection widgets on the home screen: onEnabled's worker tracks it, onUpdate's worker
     * fills both with a collection's first three titles, each opening DeeplinkActivity from the widget. Job 58: on a TV
     * (a media home provider installed) the system's INITIALIZE_PROGRAMS broadcast has the worker publish the preview
     * channel and Watch Next. Job 59: the tracked events reach the stand-in (POST track).
     */
    @Test
    fun job57_58_59_widgetTvChannelsAndAnalytics() = withBackend { backend, app ->
        val main = splashToMain(app)
        // Home's first row on screen shows that start-up has finished before any widget work
        // begins.
        waitForText(main, "Top 10 Movies")

        val widgets = AppWidgetManager.getInstance(app)
        // These titles are marked as watched on the backend before the widgets exist, so their
        // first fill already sees them.
        backend.watchedBefore("movie:101", "series:201", "movie:104")
        val ids = shadowOf(widgets).createWidgets(CollectionWidget::class.java, R.layout.collection_widget, 2)
        // A widget counts as filled when its third poster slot has a drawable, and every widget
        // must be filled. getViewFor!! fails if a widget has no view.
        val filled = waitFor("the widgets filled") { ids.map { shadowOf(widgets).getViewFor(it)!! }.takeIf { v -> v.all { it.findViewById<ImageView>(R.id.movie_3)!!.drawable != null } } }
        filled.forEachIndexed { i, v -> println("Widget ${ids[i]}: ${v.findViewById<TextView>(R.id.collection_name)!!.text}") }
        filled[0].findViewById<View>(R.id.movie_2)!!.performClick()
        // Any other activity that comes off the queue is consumed and gives null, so the wait
        // keeps polling for DeeplinkActivity.
        val opened = waitFor("the title to open") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == DeeplinkActivity::class.java.name } }
        println("Widget tap: ${opened.data} playedFromWidget=${opened.getBooleanExtra("playedFromWidget", false)}")
        // The widget's own intent is replayed into DeeplinkActivity, which starts the splash
        // during setup.
        org.robolectric.Robolectric.buildActivity(DeeplinkActivity::class.java, opened).setup()
        val splash = shadowOf(app).nextStartedActivity
        println("DeeplinkActivity -> ${splash.component?.shortClassName} ${splash.data} playedFromWidget=${splash.getBooleanExtra("playedFromWidget", false)}")
        // The playedFromWidget extra must survive the forward from DeeplinkActivity to the splash.
        assertTrue(splash.getBooleanExtra("playedFromWidget", false))

        // A phone has no media home: the system's broadcast schedules nothing.
        val initialize = Intent("android.media.tv.action.INITIALIZE_PROGRAMS").setComponent(ComponentName(app, OnInitializePrograms::class.java))
        app.sendBroadcast(initialize)
        // Idling the main looper runs the receiver before WorkManager is asked about the work.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // get() blocks on the future. No work tagged with the worker's class name means nothing
        // was scheduled.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(UpdateMediaHomeVideoWorker::class.java.name).get().isEmpty())

        // A TV's home screen: its media home provider is installed, then the system asks the app for its programs.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply { authority = "com.google.android.mediahome.video"; packageName = "com.google.android.tvlauncher"; name = "Home" })
        app.sendBroadcast(initialize)
        // The wait ends as soon as the preview channel helper lists at least one channel.
        val channels = waitFor("the preview channel") { PreviewChannelHelper(app).allChannels.takeIf { it.isNotEmpty() } }
        println("TV channel: ${channels.map { it.displayName }}")

        // The match is made on the upper-cased event text, so the name's case does not matter
        // here.
        val events = waitFor("the widget's event at the stand-in") { backend.trackedEvents().takeIf { e -> e.any { "HOME_WIDGET" in it.uppercase() } } }
        println("Tracked at the stand-in:\n" + events.joinToString("\n"))

        // The session expired at the stand-in: the event is refused (401), the app gets a new session and sends it again.
        backend.expireSessions()
        // Re-sending ACTION_APPWIDGET_ENABLED runs onEnabled again, which tracks another widget
        // event under the expired session.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(ComponentName(app, CollectionWidget::class.java)))
        // Two entries containing "home_widget" are needed: the one from the first onEnabled and
        // the one sent again after the refusal.
        waitFor("the event sent again") { backend.trackedEvents().takeIf { e -> e.count { "home_widget" in it } == 2 } }
        println("Sent again with a new session: ${backend.trackedEvents().last()}")
    }
}
