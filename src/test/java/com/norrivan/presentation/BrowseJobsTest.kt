/*
 * Holds BrowseJobs, the base class of the browse tests, and BrowseJobsTest, the first of them.
 * Each test runs inside withBackend, which starts a BackendServer and boots the app against it.
 * BrowseJobs also gives tests their ways to reach the screen: deep links through DeeplinkActivity,
 * a forced draw so Compose lays out, the root view of every window, waits for text, and taps or
 * long presses on Compose semantics nodes. BrowseJobsTest walks the menu, home's rows and the
 * Movies and Series tabs.
 */
package com.norrivan.presentation

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.type
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/**
 * Browse jobs: each test starts the app as
 * AppStartTest does (EpixApp -> SplashActivity -> MainActivity against standin.backend.BackendServer) and
 * drives its screens as a user does: the menu, taps and typing on Compose semantics, deep links through
 * DeeplinkActivity. The screen is a phone's (411x891 dp), where home's rows show below its featured hero.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class BrowseJobs {

    @After
    fun endProcess() = stopKoin()

    protected fun withBackend(block: (BackendServer, EpixApp) -> Unit) {
        val backend = BackendServer.start()
        try {
            block(backend, startApp(backend))
        } finally {
            backend.stop()
        }
    }

    /** A link opened on the device: DeeplinkActivity forwards it to the splash, which opens MainActivity. */
    protected fun openLink(app: EpixApp, link: String): MainActivity {
        // setup drives DeeplinkActivity through creation to resumed, and during that it starts the
        // splash.
        Robolectric.buildActivity(DeeplinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val splash = waitFor("the splash to be started") {
            // This drains the started-activity queue until the splash's intent turns up, consuming
            // any intents before it. The inner sequence ends at null, so the wait polls again.
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == SplashActivity::class.java.name }
        }
        // The splash intent found here is passed on, so splashToMain starts from that intent.
        return splashToMain(app, splash)
    }

    /**
     * Draws the window once: Compose measures (and composes a lazy list's newly loaded items) when the window
     * draws, which the paused looper here does not always bring about.
     */
    protected fun drawFrame(main: MainActivity) = main.window.decorView.let {
        // The bitmap is sized to the decor view and then thrown away; only the drawing pass
        // matters.
        it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)))
    }
    /** The root views of the app's windows (activities, dialogs). */
    @Suppress("UNCHECKED_CAST")
    protected fun windows(): List<View> {
        // This reads WindowManagerGlobal's private mViews field by reflection, because each dialog
        // adds a root view there alongside the activity's.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // toList copies the list, so windows added or removed later do not change what the caller
        // holds.
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    /** Waits for [text], drawing a frame at each look. */
    protected fun drawn(main: MainActivity, text: String): List<String> =
        waitFor("\"$text\" on screen", { screenText(main) }) { drawFrame(main); screenText(main).takeIf { l -> l.any { text in it } } }

    /** Taps [text] as a finger does: on the nearest node holding it (or above it) that reacts to a tap. */
    protected fun tap(main: MainActivity, text: String) {
        // Only nodes whose Text exactly equals the given text count. From each one the search
        // climbs through its parents to the first node with an OnClick. For example, a "Movies"
        // label inside a clickable row taps the row.
        val node = waitFor("a tappable \"$text\"", { screenText(main) }) {
            AppHarness.semantics(main.window.decorView)
                .filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text == it.text } }
                .firstNotNullOfOrNull { n -> generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null } }
        }
        // The OnClick action is invoked directly, with no touch event, and !! fails if the node
        // has no action lambda.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Long-pressable nodes (the grid's posters), as a finger finds them on screen. */
    protected fun longPressable(main: MainActivity) =
        AppHarness.semantics(main.window.decorView).filter { it.config.getOrNull(SemanticsActions.OnLongClick) != null && it.config.getOrNull(SemanticsActions.SetText) == null }
}

class BrowseJobsTest : BrowseJobs() {
    /** Jobs 22, 23, 25, 26: the menu and home's rows, then the movies and series tabs as a user taps them. */
    @Test
    fun jobs22to26MenuHomeMoviesAndSeries() = withBackend { _, app ->
        val main = splashToMain(app)
        // home's rows arrive one by one: wait until they and the menu are all on screen
        val home = listOf("Top 10 Movies", "New Series", "Home", "Movies", "Series", "Live TV", "Log In")
        // containsAll requires every row title and menu label together, since the rows arrive one
        // at a time.
        waitFor("home's rows and menu", { screenText(main) }) { screenText(main).takeIf { it.containsAll(home) } }
        // The tabs are tapped and then awaited through drawn, because a lazy list composes new
        // items only when a frame draws.
        tap(main, "Movies")
        drawn(main, "Edge of Your Seat")
        tap(main, "Series")
        drawn(main, "All Series")
    }
}
