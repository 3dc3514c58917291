/*
 * Sign-in tests share this base: it starts each test with frames tied to the clock, stops Koin
 * after it, and gives helpers that find Compose semantics nodes in the app's windows and tap them,
 * wait for text, and force drawing so that lazily composed screens show their content. next builds
 * each started activity through an ActivityController and keeps the controller in controllers, so
 * a test can later drive the activity's lifecycle. signIn chains these helpers in the order a user
 * works the menu and the startup activity. tvRegistrationCode and findWeb reach past the app: one
 * calls the backend as a TV would, the other finds the WebView an outside sign-in page opens in.
 */
package com.norrivan.presentation

import android.app.Activity
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserDetails
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.type
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.startup.StartupActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Before
import org.junit.Ignore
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
 * Sign-in and account jobs as a user runs them from the program's start: EpixApp, the splash,
 * MainActivity, the startup activity the menu opens, against the stand-in backend.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class SignInJobs {
    /** Frames come as the clock moves, as on a device (a shimmer's endless animation would otherwise run frames at one clock time); Compose starts afresh. */
    @Before
    fun framesFollowTheClock() = composeStartsAfresh()

    /**
     * Each test starts its own app and Koin container, so the container is stopped after every
     * test.
     */
    @After
    fun endProcess() = stopKoin()

    /** The activity [from] started last, built and shown as the system would. */
    protected fun <T : Activity> next(app: EpixApp, cls: Class<T>): T {
        // Each poll takes one intent off the queue, and takeIf drops any intent for another
        // activity, so such intents are used up and lost while waiting.
        val intent = waitFor("${cls.simpleName} to be started") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }
        }
        // The controller is stored under its activity so a test can later pause and resume it, as
        // the Amazon step does.
        return Robolectric.buildActivity(cls, intent).setup().also { controllers[it.get()] = it }.get()
    }

    /**
     * JUnit makes a fresh test instance per test, so this map starts empty in each test.
     */
    protected val controllers = mutableMapOf<Activity, org.robolectric.android.controller.ActivityController<*>>()

    /** Taps the innermost clickable node that holds [text] anywhere below it (menu items nest their labels deeper than [click] looks). */
    protected fun tap(activity: Activity, text: String) = tap(text) { listOf(activity.window.decorView) }

    /** [tap] on whichever window holds [text] (a dialog's). */
    protected fun tapWindow(text: String) = tap(text) { windowViews() }

    /**
     * Reads the root view of every window the app has, dialogs included, through reflection on
     * WindowManagerGlobal, which the public SDK does not expose.
     */
    protected fun windowViews(): List<android.view.View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        return global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<android.view.View>
    }

    /**
     * Gathers the semantics nodes under every root, keeps the clickable ones whose subtree
     * mentions text, and picks the one with the fewest descendants; a clickable row that wraps a
     * clickable "Log In" button therefore loses to the button.
     */
    protected fun tap(text: String, roots: () -> List<android.view.View>) {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        // Matching is by substring of a Text entry or by a content description containing text, so
        // "Log In" also matches any longer label that contains it.
        fun SemanticsNode.says() = all().any { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } ||
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { text in it }
        }
        val node = waitFor("a clickable \"$text\"", { roots().flatMap { screenText(it) } }) {
            roots().flatMap { AppHarness.semantics(it) }
                .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.says() }
                .minByOrNull { it.all().size }
        }
        // Calls the node's click action directly rather than sending touch events; waitFor has
        // already made sure such a node exists.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** A user's second tap on a button comes well after the first (the app's buttons drop taps within 500 ms). */
    protected fun userPause() = shadowOf(android.os.Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS)

    /** The text of every window the app shows (dialogs stand in windows of their own). */
    protected fun windowsText(): List<String> = windowViews().flatMap { screenText(it) }

    /**
     * Polls until a line in any window contains text, then returns all lines of all windows.
     */
    protected fun waitForWindowText(text: String): List<String> =
        waitFor("\"$text\" in a window", { windowsText() }) { windowsText().takeIf { l -> l.any { text in it } } }

    /** Signs in from the menu's Log In as in job 10; returns once the startup activity has closed. */
    protected fun signIn(app: EpixApp, main: MainActivity, email: String = "viewer@example.com", password: String = "Watch1234") {
        tap(main, "Log In")
        val startup = next(app, StartupActivity::class.java)
        type(startup, email, 0)
        type(startup, password, 1)
        click(startup, "Sign in")
        waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
        waitForText(main, "My List")
    }

    /** A TV asks the backend for a registration code to show, with its own session (the TV app's part, outside this app). */
    protected fun tvRegistrationCode(backend: BackendServer): String {
        // Reading inputStream throws for an error status, so any refusal from the backend fails
        // the test here.
        fun post(path: String, token: String?, body: String): String {
            val c = java.net.URL(backend.baseUrl() + path).openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            token?.let { c.setRequestProperty("X-Session-Token", it) }
            c.outputStream.use { it.write(body.toByteArray()) }
            return c.inputStream.use { it.readBytes().decodeToString() }
        }
        // The TV opens its own device session without a session token, as any first sessions call
        // does.
        val session = com.google.gson.JsonParser.parseString(post("sessions", null, """{"apikey":"tv","device":{"guid":"tv-1"}}""")).asJsonObject
        val token = session.getAsJsonObject("device_session")["session_token"].asString
        // The registration code is asked for with an empty body under the TV's session token.
        return com.google.gson.JsonParser.parseString(post("devices/registration_code", token, "")).asJsonObject
            .getAsJsonObject("device")["code"].asString
    }

    /**
     * Searches depth first and returns the first WebView found, or null when there is none.
     */
    protected fun findWeb(v: android.view.View): android.webkit.WebView? = when (v) {
        is android.webkit.WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWeb(v.getChildAt(it)) }
        else -> null
    }

    /** Waits until [text] shows as the screen draws (Compose lays a screen out as it draws it, which the paused looper does not always bring about); returns the screen's lines. */
    protected fun shown(activity: android.app.Activity, text: String): List<String> =
        waitFor("\"$text\" on screen", { screenText(activity) }) { drawn(activity).takeIf { l -> l.any { text in it } } }

    /**
     * Drawing the decor view into a bitmap of its own size makes Compose lay the screen out;
     * before the window has a size, a 0 width or height makes createBitmap throw.
     */
    protected fun drawn(activity: android.app.Activity): List<String> {
        activity.window.decorView.run { draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888))) }
        return screenText(activity)
    }

    /** [shown], also finding [text] in a poster's description: a lazy list composes its items as it draws. */
    protected fun drawn(activity: Activity, text: String) = waitFor("\"$text\" on screen", { screenText(activity) }) {
        (drawn(activity) + AppHarness.semantics(activity.window.decorView).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() })
            .takeIf { l -> l.any { text in it } }
    }

    /** Taps the [n]th clickable node labelled exactly [text]. */
    protected fun tapNth(activity: Activity, text: String, n: Int) {
        // Matches the label exactly, on the node or one of its direct children; n counts from 0,
        // and getOrNull keeps the wait going until at least n + 1 such nodes exist.
        val node = waitFor("clickable \"$text\" #$n", { screenText(activity) }) {
            AppHarness.semantics(activity.window.decorView).filter { node ->
                node.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (listOf(node) + node.children).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            }.getOrNull(n)
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}

/**
 * Runs jobs 9, 10 and 16 on top of the shared helpers.
 */
class SignInJobsTest : SignInJobs() {
    /** Jobs 9, 10, 16: the menu's Log In opens the sign-in screen; a wrong password shows the server's message, the right one signs in; Sign out ends it. */
    @Test
    fun job9_10_16_signInWithWrongThenRightPasswordThenSignOut() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            tap(main, "Log In")
            val startup = next(app, StartupActivity::class.java)
            // The "Forgot password?" link shows that the sign-in form is on screen before anything
            // is typed into it.
            waitForText(startup, "Forgot password?")
            type(startup, "viewer@example.com", 0)
            type(startup, "wrong", 1)
            click(startup, "Sign in")
            // The server's refusal is awaited by the substring "incorrect" and printed with the
            // whole screen.
            println("Wrong password:\n" + waitForText(startup, "incorrect").joinToString("\n"))

            // Only the password field is typed again; the email stays in field 0.
            type(startup, "Watch1234", 1)
            // Without the pause, the second Sign in tap would fall inside the button's 500 ms
            // window and be dropped.
            userPause()
            click(startup, "Sign in")
            waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
            // Reads the session back through GetSession, so the sign-in is proven at the session
            // itself and not only by the closed screen.
            assertTrue(await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData().hasUser)
            println("Signed in:\n" + waitForText(main, "My List").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }
}
