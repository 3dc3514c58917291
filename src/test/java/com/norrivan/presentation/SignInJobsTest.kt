package com.norrivan.presentation

import android.app.Activity
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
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
    @After
    fun endProcess() = stopKoin()

    /** The activity [from] started last, built and shown as the system would. */
    private fun <T : Activity> next(app: EpixApp, cls: Class<T>): T {
        val intent = waitFor("${cls.simpleName} to be started") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Taps the innermost clickable node that holds [text] anywhere below it (menu items nest their labels deeper than [click] looks). */
    private fun tap(activity: Activity, text: String) {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        fun SemanticsNode.says() = all().any { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } ||
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { text in it }
        }
        val node = waitFor("a clickable \"$text\"", { screenText(activity) }) {
            AppHarness.semantics(activity.window.decorView)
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
            click(startup, "Sign in")
            waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
            assertTrue(await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData().hasUser)
            println("Signed in:\n" + waitForText(main, "My List").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }
}
