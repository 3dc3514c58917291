package com.norrivan.presentation

import android.content.Intent
import android.net.Uri
import com.norrivan.data.dataStore.OfferDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.findVideo
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashActivity
import com.norrivan.presentation.splash.SplashContract.DeeplinkScreen
import com.norrivan.presentation.splash.SplashContract.MovieDetailsTuple
import com.norrivan.presentation.splash.SplashContract.ScreenWithPayLoad
import com.norrivan.presentation.splash.SplashContract.SeriesDetailsTuple
import com.norrivan.presentation.splash.SplashContract.StartupTuple
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/**
 * Start, session and deep links (jobs.md C1) from the program's start: EpixApp, a link opened through
 * DeeplinkActivity (the manifest's VIEW filters), SplashActivity's start tasks, the MainActivity it opens.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartJobs_job8_networkLostShowsTheDialogAndItsReturnClearsItTest {
    /** Frames come as the clock moves, as on a device (a shimmer's endless animation would otherwise run frames at one clock time). */
    @Before
    fun framesFollowTheClock() = composeStartsAfresh()

    @After
    fun endProcess() = stopKoin()

    /** A link as the system delivers it: DeeplinkActivity forwards it to the splash, which opens MainActivity; returns that intent. */
    private fun open(app: EpixApp, link: String): Intent {
        Robolectric.buildActivity(DeeplinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val splashIntent = waitFor("the splash for $link") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name }
        }
        assertEquals(link, splashIntent.dataString)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        return waitFor("MainActivity for $link") {
            findVideo(splash.window.decorView)?.let { shadowOf(it).onCompletionListener?.onCompletion(null) }
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
        }
    }

    @Suppress("DEPRECATION")
    private fun payload(intent: Intent) = intent.getSerializableExtra("screenWithPayLoad") as ScreenWithPayLoad<*>

    /** Job 8: the network goes away on home: the no-network dialog shows; it comes back: the dialog goes and the offline sync runs. */
    @Test
    fun job8_networkLostShowsTheDialogAndItsReturnClearsIt() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = AppHarness.splashToMain(app)
            waitForText(main, "Home")
            val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)!!
            val network = connectivity.activeNetwork!!
            shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
            val lost = waitFor("the no-network dialog") { windowsText().takeIf { "No network connection" in it } }
            println("Network lost:\n" + lost.joinToString("\n"))
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
            waitFor("the dialog to go") { windowsText().takeIf { "No network connection" !in it } }
        } finally {
            backend.stop()
        }
    }

    private fun windowsText(): List<String> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val roots = global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<android.view.View>
        return roots.flatMap { AppHarness.screenText(it) }
    }
}

