/*
 * Holds the base for app-start tests and the test of deep-link routing. StartJobs runs each test
 * under AppRunner with the real application class, native graphics and a fresh Compose setup, and
 * stops Koin afterwards so that the next test's app can start it again. open plays a link through
 * DeeplinkActivity and SplashActivity and returns the intent that starts MainActivity; payload
 * reads the routed screen from it. composeStartsAfresh resets Compose's process-wide dispatcher
 * and snapshot state, which would otherwise keep a previous test's Choreographer.
 */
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
 * Start, session and deep links from the program's start: EpixApp, a link opened through
 * DeeplinkActivity (the manifest's VIEW filters), SplashActivity's start tasks, the MainActivity it opens.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class StartJobs {
    /** Frames come as the clock moves, as on a device (a shimmer's endless animation would otherwise run frames at one clock time). */
    @Before
    fun framesFollowTheClock() = composeStartsAfresh()

    /**
     * Koin is global to the JVM; stopping it lets the next test's app start its own graph.
     */
    @After
    fun endProcess() = stopKoin()

    /** A link as the system delivers it: DeeplinkActivity forwards it to the splash, which opens MainActivity; returns that intent. */
    protected fun open(app: EpixApp, link: String): Intent {
        // setup runs the activity through create, start and resume, where it hands the link on.
        Robolectric.buildActivity(DeeplinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val splashIntent = waitFor("the splash for $link") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name }
        }
        // The splash must receive the link unchanged as its data.
        assertEquals(link, splashIntent.dataString)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        return waitFor("MainActivity for $link") {
            // Each retry completes the splash's video if one is found, then looks for MainActivity
            // among the started activities.
            findVideo(splash.window.decorView)?.let { shadowOf(it).onCompletionListener?.onCompletion(null) }
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
        }
    }

    /**
     * Reads the routed screen and its payload from the intent's serializable extra; the cast fails
     * if the extra is missing or of another type.
     */
    @Suppress("DEPRECATION")
    protected fun payload(intent: Intent) = intent.getSerializableExtra("screenWithPayLoad") as ScreenWithPayLoad<*>

    /**
     * Collects text from every window root, dialogs and popups included, not just one activity's
     * content; WindowManagerGlobal is reached by reflection.
     */
    protected fun windowsText(): List<String> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val roots = global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<android.view.View>
        return roots.flatMap { AppHarness.screenText(it) }
    }
}

class StartJobsTest : StartJobs() {
    /**
     * Jobs 1, 2, 3: each kind of link the splash parses (movie, trailer, series episode with ?play=true, add to
     * my list, collection, extra, app section, offer with its token and without one, subscribe) routes MainActivity to its screen
     * for the anonymous device session the start created; a season that is no number and an unknown kind go home.
     * The last link opens its screen in MainActivity.
     */
    @Test
    fun job1_2_3_deepLinksRouteFromTheSplashForTheDeviceSession() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            // Each link is paired with the screen and payload the splash must route it to,
            // compared with assertEquals.
            val links = mapOf(
                "streamingapp://navigate/movie/101" to ScreenWithPayLoad(DeeplinkScreen.MOVIE_DETAILS, MovieDetailsTuple("101", Action.NAVIGATE)),
                "streamingapp://play/movie/102/trailer" to ScreenWithPayLoad(DeeplinkScreen.MOVIE_DETAILS, MovieDetailsTuple("102", Action.PLAY_TRAILER)),
                "https://app.streamsite.example/series/201/season/1/episode/2?play=true" to
                    ScreenWithPayLoad(DeeplinkScreen.SERIES_DETAILS, SeriesDetailsTuple("201", Action.PLAY, 1, 2)),
                "streamingapp://queue/add/movie/103" to ScreenWithPayLoad(DeeplinkScreen.MOVIE_DETAILS, MovieDetailsTuple("103", Action.ADD_TO_MY_LIST)),
                "streamingapp://navigate/collection/top-10-movies" to ScreenWithPayLoad(DeeplinkScreen.COLLECTION_DETAILS, "top-10-movies"),
                "streamingapp://navigate/extra/video-9" to ScreenWithPayLoad(DeeplinkScreen.EXTRA, "video-9"),
                "streamingapp://navigate/app_section/movies" to ScreenWithPayLoad(DeeplinkScreen.MOVIES, null),
                "streamingapp://navigate/app_section/connect" to ScreenWithPayLoad(DeeplinkScreen.STARTUP, null),
                "streamingapp://navigate/offer?token=SPRING24" to ScreenWithPayLoad(DeeplinkScreen.STARTUP, StartupTuple(true)),
                "streamingapp://navigate/offer" to ScreenWithPayLoad(DeeplinkScreen.STARTUP, StartupTuple(false)),
                "streamingapp://navigate/subscribe" to ScreenWithPayLoad(DeeplinkScreen.STARTUP, StartupTuple(true)),
                "streamingapp://navigate/series/201/season/one" to ScreenWithPayLoad(DeeplinkScreen.HOME, null),
                "streamingapp://navigate/unknown/1" to ScreenWithPayLoad(DeeplinkScreen.HOME, null),
            )
            // Links are opened one after another in the same app and session, each through a new
            // DeeplinkActivity and splash.
            links.forEach { (link, expected) ->
                val screen = payload(open(app, link))
                println("$link -> $screen")
                // The link is the failure message, so a mismatch names the link that was routed
                // wrongly.
                assertEquals(link, expected, screen)
            }
            // Job 2: the splash's session is the device's anonymous one; the offer link saved its code.
            val session = await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            assertFalse(session.hasUser)
            assertTrue(session.sessionToken.isNotEmpty())
            // The token from the offer link must be the code kept in OfferDataStore.
            assertEquals("SPRING24", await("the saved offer") { GlobalContext.get().get<OfferDataStore>().getOffer().first() })

            // The returned intent starts MainActivity itself, so the routed screen is checked by
            // its drawn text.
            val main = Robolectric.buildActivity(MainActivity::class.java, open(app, "streamingapp://navigate/app_section/live_tv")).setup().get()
            println("Live TV from its link:\n" + waitForText(main, "Stand-in Hits").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }
}

/**
 * A new app process for Compose's own statics: the main-thread UI dispatcher (and its frame clock) and the global
 * snapshot manager are created once per class loader and keep the previous test's Choreographer, so in a later
 * test of the same JVM nothing recomposes. Each app-start test calls this first.
 */
internal fun composeStartsAfresh() {
    // While paused, the Choreographer posts frames only as the clock advances, 16 ms apart.
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    val dispatcher = Class.forName("androidx.compose.ui.platform.AndroidUiDispatcher")
    (dispatcher.getDeclaredField("currentThread").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
    val main = androidx.compose.ui.platform.AndroidUiDispatcher.CurrentThread
    // Unsafe writes the static lazy field behind Main, which plain reflection cannot set on a
    // final static field; lazyOf makes Main return the new dispatcher.
    val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    val field = dispatcher.getDeclaredField("Main\$delegate")
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), lazyOf(main))
    // Clearing both flags makes GlobalSnapshotManager treat itself as not started, so the next
    // composition starts it again.
    val snapshots = Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager")
    for (name in listOf("started", "sent"))
        (snapshots.getDeclaredField(name).apply { isAccessible = true }.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
}

