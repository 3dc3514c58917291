package com.norrivan.presentation

import android.content.Intent
import android.view.View
import android.widget.Button
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/**
 * The manifest's SettingsActivity (the older generation's settings screens, a Fragment graph) opens on
 * its settings list for the anonymous session; its Legal row opens the legal list.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlderSettingsScreensTest {

    @After
    fun endProcess() = stopKoin()

    @Test
    fun settingsActivityShowsItsListAndLegal() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            val settings = Robolectric.buildActivity(SettingsActivity::class.java,
                Intent(app, SettingsActivity::class.java)).setup().get()
            val lines = waitForText(settings, "Legal")
            println("Settings:\n" + lines.joinToString("\n"))
            assertTrue(lines.containsAll(listOf("Help", "Sign in")))
            // No user: the footer offers sign-in, not sign-out.
            assertEquals(View.GONE, settings.findViewById<View>(R.id.btn_logout)?.visibility)

            // The user taps the Legal row.
            waitFor("the Legal row") { rowButton(settings.window.decorView, "Legal") }.performClick()
            val legal = waitForText(settings, "Terms of use")
            println("Legal:\n" + legal.joinToString("\n"))
            assertTrue(legal.containsAll(listOf("Privacy policy", "Open source licenses")))
        } finally {
            backend.stop()
        }
    }

    private fun rowButton(v: View, text: String): Button? = when {
        v is Button && v.text == text && v.isShown -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { rowButton(v.getChildAt(it), text) }
        else -> null
    }
}
