/*
 * Base for the companion tests. withTv starts the three servers, takes the app from splash to
 * main, points the SDK's config at CompanionServer, joins Wi-Fi and waits for the SDK to be active
 * before running the block. The other helpers read every attached window through
 * WindowManagerGlobal, search view trees depth first, and tap views by their text, so tests can
 * reach the SDK's own activities and overlays.
 */
package tv.belsario

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrivan.presentation.AppHarness.screenText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.norrivan.presentation.AppHarness.joinWifi
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppRunner
import com.norrivan.presentation.EpixApp
import com.norrivan.presentation.main.MainActivity
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import standin.backend.BackendServer
import standin.companion.CompanionServer
import standin.tv.TvServer
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.URLMode
import tv.belsario.config.controller.ConfigFetcher

/**
 * The companion SDK's jobs from the program's start, with a TV on the network (standin.tv.TvServer): the
 * app starts against the backend stand-in, the SDK's config host is the companion stand-in, the phone joins
 * Wi-Fi, and the TV announces itself there. Each subclass starts the app once.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class CompanionJobs {

    /**
     * Stops Koin after each test, so the next app start in the same JVM can start its own context.
     */
    @After
    fun endProcess() = stopKoin()

    /** The TV on the network (a Roku unless a class says otherwise). */
    protected open fun startTv(): TvServer = TvServer.start()

    /**
     * Receiver of withTv's block, so a test reads app, main, companion and tv as bare names.
     */
    protected class Started(val app: EpixApp, val main: MainActivity, val companion: CompanionServer, val tv: TvServer)

    /** The app started and on Wi-Fi with the SDK active, a TV on the network; [block] runs, then all stops. */
    protected fun withTv(block: Started.() -> Unit) {
        val backend = BackendServer.start()
        val companion = CompanionServer.start()
        val tv = startTv()
        try {
            // Frames come only as the clock moves (the home skeleton's shimmer would keep a free-running
            // main looper busy inside the activity's setup).
            ShadowChoreographer.setPaused(true)
            // With the choreographer paused, each frame waits for the clock to move 16 ms.
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
            val app = startApp(backend)
            val main = splashToMain(app)
            // Home's play effects create the BelsarioAdapter, which initialises the SDK (inactive off Wi-Fi).
            waitFor("the companion SDK to be initialised") { BelsarioContext.getInstance().smartPlayAdapter }
            // The config host is switched after the SDK is initialised and before the Wi-Fi join
            // that the active check waits on.
            ConfigFetcher.urlMode = URLMode.PROXY_HOST
            ConfigFetcher.proxyConfigServiceHost = companion.proxyHost()
            joinWifi(app)
            waitFor("the companion SDK to become active") { BelsarioContext.getInstance().isActive.takeIf { it } }
            Started(app, main, companion, tv).block()
        } finally {
            tv.stop()
            companion.stop()
            backend.stop()
        }
    }

    /**
     * Depth first, parent before children; returns the first view p accepts, or null.
     */
    protected fun find(v: View, p: (View) -> Boolean): View? = when {
        p(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), p) }
        else -> null
    }

    /** The activity the app or the SDK started last (as the system starts it), once it is [className]. */
    @Suppress("UNCHECKED_CAST")
    protected fun Started.openStartedActivity(className: String): android.app.Activity {
        // nextStartedActivity removes the intent it returns, so an intent for another class is
        // consumed and dropped.
        val started = { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == className } }
        val intent = started() ?: waitFor("$className to be started", { windowText() }, started)
        // The intent is replayed into a new activity of that class, which setup takes through
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(className) as Class<android.app.Activity>, intent).setup().get()
    }

    /**
     * The user comes back to the app and home opens again. (The SDK, initialised by home's first opening,
     * tracks the activities it sees resume from then on.)
     */
    protected fun Started.reopenHome(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().get()

    /** The text of every window's views (the SDK's cards are fragments and overlays). */
    protected fun windowText(): List<String> = rootViews().flatMap { screenText(it) }

    @Suppress("UNCHECKED_CAST")
    protected fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        // mViews holds the root of every window attached through the window manager, dialogs and
        // overlays included. Copying it keeps later window changes out of the returned list.
        return ArrayList(field.get(instance) as List<View>)
    }

    /** Taps the view that shows [text] (its nearest clickable ancestor), in any window. */
    protected fun clickView(activity: android.app.Activity, text: String) {
        val view = waitFor("a view showing \"$text\"", { windowText() }) {
            rootViews().firstNotNullOfOrNull { root -> findText(root, text) }
        }
        var v: View? = view
        // Climbs parents to the nearest clickable view; if none is clickable, the text view itself
        // is clicked.
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
    }

    protected fun findText(v: View, text: String): View? = when {
        // A substring match on shown text views only, so hidden copies of the same text are
        // skipped.
        v is TextView && text in v.text.toString() && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }
}
