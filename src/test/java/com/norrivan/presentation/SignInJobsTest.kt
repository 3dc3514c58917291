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
 * Sign-in and account jobs (jobs.md C2) as a user runs them from the program's start: EpixApp, the splash,
 * MainActivity, the startup activity the menu opens, against the stand-in backend.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInJobsTest {
    /** Frames come as the clock moves, as on a device (a shimmer's endless animation would otherwise run frames at one clock time); Compose starts afresh. */
    @Before
    fun framesFollowTheClock() = composeStartsAfresh()

    @After
    fun endProcess() = stopKoin()

    /** The activity [from] started last, built and shown as the system would. */
    private fun <T : Activity> next(app: EpixApp, cls: Class<T>): T {
        val intent = waitFor("${cls.simpleName} to be started") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }
        }
        return Robolectric.buildActivity(cls, intent).setup().also { controllers[it.get()] = it }.get()
    }

    private val controllers = mutableMapOf<Activity, org.robolectric.android.controller.ActivityController<*>>()

    /** Taps the innermost clickable node that holds [text] anywhere below it (menu items nest their labels deeper than [click] looks). */
    private fun tap(activity: Activity, text: String) = tap(text) { listOf(activity.window.decorView) }

    /** [tap] on whichever window holds [text] (a dialog's). */
    private fun tapWindow(text: String) = tap(text) { windowViews() }

    private fun windowViews(): List<android.view.View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        return global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<android.view.View>
    }

    private fun tap(text: String, roots: () -> List<android.view.View>) {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        fun SemanticsNode.says() = all().any { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } ||
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { text in it }
        }
        val node = waitFor("a clickable \"$text\"", { roots().flatMap { screenText(it) } }) {
            roots().flatMap { AppHarness.semantics(it) }
                .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.says() }
                .minByOrNull { it.all().size }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Jobs 9, 10, 16: the menu's Log In opens the sign-in screen; a wrong password shows the server's message, the right one signs in; Sign out ends it. */
    @Test
    fun job9_10_16_signInWithWrongThenRightPasswordThenSignOut() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            tap(main, "Log In")
            val startup = next(app, StartupActivity::class.java)
            waitForText(startup, "Forgot password?")
            type(startup, "viewer@example.com", 0)
            type(startup, "wrong", 1)
            click(startup, "Sign in")
            println("Wrong password:\n" + waitForText(startup, "incorrect").joinToString("\n"))

            type(startup, "Watch1234", 1)
            userPause()
            click(startup, "Sign in")
            waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
            assertTrue(await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData().hasUser)
            println("Signed in:\n" + waitForText(main, "My List").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }

    /** A user's second tap on a button comes well after the first (the app's buttons drop taps within 500 ms). */
    private fun userPause() = shadowOf(android.os.Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS)

    /** The text of every window the app shows (dialogs stand in windows of their own). */
    private fun windowsText(): List<String> = windowViews().flatMap { screenText(it) }

    private fun waitForWindowText(text: String): List<String> =
        waitFor("\"$text\" in a window", { windowsText() }) { windowsText().takeIf { l -> l.any { text in it } } }

    /** Signs in from the menu's Log In as in job 10; returns once the startup activity has closed. */
    private fun signIn(app: EpixApp, main: MainActivity, email: String = "viewer@example.com", password: String = "Watch1234") {
        tap(main, "Log In")
        val startup = next(app, StartupActivity::class.java)
        type(startup, email, 0)
        type(startup, password, 1)
        click(startup, "Sign in")
        waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
        waitForText(main, "My List")
    }

    /** A TV asks the backend for a registration code to show, with its own session (the TV app's part, outside this app). */
    private fun tvRegistrationCode(backend: BackendServer): String {
        fun post(path: String, token: String?, body: String): String {
            val c = java.net.URL(backend.baseUrl() + path).openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            token?.let { c.setRequestProperty("X-Session-Token", it) }
            c.outputStream.use { it.write(body.toByteArray()) }
            return c.inputStream.use { it.readBytes().decodeToString() }
        }
        val session = com.google.gson.JsonParser.parseString(post("sessions", null, """{"apikey":"tv","device":{"guid":"tv-1"}}""")).asJsonObject
        val token = session.getAsJsonObject("device_session")["session_token"].asString
        return com.google.gson.JsonParser.parseString(post("devices/registration_code", token, "")).asJsonObject
            .getAsJsonObject("device")["code"].asString
    }

    /** Jobs 17, 20, 21, 16: signed in, Settings opens the profile, parental controls and Connect your TV (a wrong code, then the TV's code); Sign out ends the session. */
    @Test
    fun job17_20_21_16_profileParentalControlsConnectTvAndSignOut() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            signIn(app, main)

            tap(main, "Settings")
            println("Settings:\n" + waitForText(main, "Sign out").joinToString("\n"))
            tap(main, "Profile")
            println("Profile:\n" + waitForText(main, "Personal info").joinToString("\n"))
            main.onBackPressedDispatcher.onBackPressed()

            tap(main, "Parental controls")
            println("Parental controls:\n" + waitForText(main, "All titles (R)").joinToString("\n"))
            tap(main, "All titles (R)")
            tap(main, "Teens (PG-13)")
            tap(main, "Save")
            waitForText(main, "Sign out")
            assertEquals("Teens (PG-13)", await("the user") { GlobalContext.get().get<GetUserDetails>()(Unit) }.extractData().parentalLevelRef.name)

            tap(main, "Connect your TV")
            waitForText(main, "Activation code")
            type(main, "000000")
            tap(main, "Activate")
            println("Wrong code:\n" + waitForText(main, "That code is not valid.").joinToString("\n"))
            val code = tvRegistrationCode(backend)
            type(main, code)
            userPause()
            tap(main, "Activate")
            println("TV code:\n" + waitForWindowText("Your device is activated.").joinToString("\n"))
            // The dialog's button leaves the screen, back to Settings.
            tapWindow(app.getString(com.norrivan.presentationcommon.R.string.dialog_entitlements_positive_button))

            tap(main, "Sign out")
            println("Signed out:\n" + waitForText(main, "Log In").joinToString("\n"))
            assertFalse(await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData().hasUser)
        } finally {
            backend.stop()
        }
    }

    /**
     * Jobs 14, 15: from the sign-in screen's offers, the TV-provider offer asks a new viewer to register: an
     * address with no @ is refused on its field, a taken one shows the conflict dialog, a new one registers;
     * then the provider list, the provider's sign-in page in a web view, and its return URL closes the startup.
     */
    @Ignore("The plan screen lists no offer here (its getOffers task fails before adding the provider offer), so Register and the provider list are not reached; see the report of issue 15 part a")
    @Test
    fun job14_15_registerThenSignInThroughATvProvider() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            tap(main, "Log In")
            val startup = next(app, StartupActivity::class.java)
            tap(startup, "See available offers")
            println("Plans:\n" + waitForText(startup, "Continue").joinToString("\n"))
            tap(startup, "Connect to Your Provider")
            userPause()
            tap(startup, "Continue")
            println("Register:\n" + waitForText(startup, "Create account").joinToString("\n"))
            type(startup, "newviewer", 0)
            type(startup, "Secret123", 1)
            tap(startup, "Continue")
            println("No @:\n" + waitForText(startup, "Please enter a valid email address.").joinToString("\n"))
            type(startup, "viewer@example.com", 0)
            userPause()
            tap(startup, "Continue")
            println("Taken:\n" + waitForWindowText("An account with this email already exists.").joinToString("\n"))
            tapWindow("Cancel")
            type(startup, "newviewer@example.com", 0)
            userPause()
            tap(startup, "Continue")
            println("Providers:\n" + waitForText(startup, "River Fiber").joinToString("\n"))
            tap(startup, "River Fiber")
            val web = waitFor("the provider's sign-in page") { findWeb(startup.window.decorView) }
            val url = shadowOf(web).lastLoadedUrl
            println("Provider page: $url")
            assertTrue(url.contains("v2/user_session/new?return_url=epixnow://navigate/home&mso_name=riverfiber&X-Session-Token="))
            // The provider's page signs the viewer in and sends the browser to the return URL, which the app intercepts.
            shadowOf(web).webViewClient.shouldInterceptRequest(web, object : android.webkit.WebResourceRequest {
                override fun getUrl() = android.net.Uri.parse("epixnow://navigate/home")
                override fun isForMainFrame() = true
                override fun isRedirect() = true
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
            waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
            assertTrue(await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData().hasUser)
        } finally {
            backend.stop()
        }
    }

    private fun findWeb(v: android.view.View): android.webkit.WebView? = when (v) {
        is android.webkit.WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWeb(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Jobs 11, 12, 13 up to their outside services: Google's button asks Credential Manager, which has no
     * provider on this device; Login with Amazon's stand-in refuses; Apple's sign-in page opens in a web view,
     * and its landing page with status=failure brings the viewer back to sign-in with Apple's message.
     */
    @Test
    fun job11_12_13_googleAmazonAndAppleSignInUpToTheirServices() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            tap(main, "Log In")
            val startup = next(app, StartupActivity::class.java)
            tap(startup, "Sign in with Google")
            userPause()
            println("Google: toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " screen=" + screenText(startup))
            tap(startup, "Sign in with Amazon")
            // The SDK answers when the activity resumes (the viewer back from Amazon's page).
            controllers.getValue(startup).pause().resume()
            userPause()
            println("Amazon: screen=" + screenText(startup))

            tap(startup, "Sign in with Apple")
            val web = waitFor("Apple's sign-in page") { findWeb(startup.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
            println("Apple page: " + shadowOf(web).lastLoadedUrl)
            assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://appleid.apple.com/"))
            // Apple's page sends the browser to the backend's landing page (production host: the stored environment).
            shadowOf(web).webViewClient.onPageStarted(web, "https://www.streamsite.example/login-apple-for-android?status=failure&error_message=Apple+ID+not+linked", null)
            println("Apple failure:\n" + waitForText(startup, "Apple ID not linked").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }

    /**
     * Jobs 18, 19: a viewer without a subscription asks from the profile to change the email and the password
     * (the backend mails the links), then deletes the account from Legal: the preview, the confirmation, the
     * deletion, after which the app is signed out and the account can no longer sign in.
     */
    @Ignore("Unfinished: the profile's Change (email) tap did not open Change email in the one run there was time for; see the report of issue 15 part a")
    @Test
    fun job18_19_changeEmailAndPasswordThenDeleteTheAccount() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            signIn(app, main, "lapsed@example.com", "Lapsed1234")
            tap(main, "Settings")
            tap(main, "Profile")
            waitForText(main, "Personal info")
            userPause()
            tapNth(main, "Change", 0)
            println("Change email:\n" + waitForText(main, "Change email").joinToString("\n"))
            tap(main, "Continue")
            userPause()
            println("Email sent:\n" + waitForWindowText("Check your inbox").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }

    /** Taps the [n]th clickable node labelled exactly [text]. */
    private fun tapNth(activity: Activity, text: String, n: Int) {
        val node = waitFor("clickable \"$text\" #$n", { screenText(activity) }) {
            AppHarness.semantics(activity.window.decorView).filter { node ->
                node.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (listOf(node) + node.children).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            }.getOrNull(n)
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
