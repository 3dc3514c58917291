/*
 * Signs a user in through the app's login use case, then opens SettingsActivity and walks its
 * screens by tapping buttons found by their text. Profile comes first and is left with a back
 * press. Then Legal, then Delete account, and that flow's Cancel brings the Legal list back. The
 * class extends SignInJobs and takes its test setup from there. Each step waits for a text that
 * only the next screen shows, so a tap counts only once the screen it opened has appeared.
 * rowButton searches the activity's whole view tree for a shown Button with the exact text.
 */
package com.norrivan.presentation

import android.content.Intent
import android.view.View
import android.widget.Button
import com.norrivan.domain.extractData
import com.norrivan.domain.LoginWithIntegrityToken
import com.norrivan.domain.LoginWithIntegrityTokenParams
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.saveScreenshot
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import standin.backend.BackendServer
import java.io.File

/**
 * The manifest's SettingsActivity (the older generation's settings screens, a Fragment graph) opens on
 * its settings list for a signed-in user; its Profile row opens the profile screens, its Legal row the
 * legal list, whose Delete account opens the delete-account flow.
 */
class OlderSettingsScreensTest : SignInJobs() {
    /**
     * The login must finish before the activity opens, since the screen shows a user's footer and
     * profile.
     */
    @Test
    fun settingsActivityShowsItsListProfileLegalAndDeleteAccount() {
        val backend = BackendServer.start()
        try {
            // The app object is the context of the explicit settings intent.
            val app = startApp(backend)
            // Signed in through the app's own login use case, as its sign-in screen does (no Play services: no integrity token).
            await("the login") {
                GlobalContext.get().get<LoginWithIntegrityToken>()(LoginWithIntegrityTokenParams("viewer@example.com", "Watch1234", ""))
            }.extractData()
            // Built only after the login has completed.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java,
                Intent(app, SettingsActivity::class.java)).setup().get()
            // Waits for Legal, then checks the other rows are in the same captured lines.
            val lines = waitForText(settings, "Legal")
            println("Settings:\n" + lines.joinToString("\n"))
            assertTrue(lines.containsAll(listOf("Help", "Profile")))
            // A user: the footer offers sign-out.
            assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.btn_logout)?.visibility)

            // Profile shows the current profile screen with the stand-in's user; back returns to the list.
            waitFor("the Profile row") { rowButton(settings.window.decorView, "Profile") }.performClick()
            // The user's address appears on the profile screen once it loads.
            println("Profile:\n" + waitForText(settings, "viewer@example.com").joinToString("\n"))
            // Back pops the profile screen so the settings list's rows are shown again.
            settings.onBackPressedDispatcher.onBackPressed()

            // The user taps the Legal row.
            waitFor("the Legal row") { rowButton(settings.window.decorView, "Legal") }.performClick()
            // Terms of use appears only once the Legal list is on screen.
            val legal = waitForText(settings, "Terms of use")
            println("Legal:\n" + legal.joinToString("\n"))
            assertTrue(legal.containsAll(listOf("Privacy policy", "Open source licenses")))

            // Delete account opens the flow's preview with the stand-in's copy (an entitled user cancels first); its Cancel
            // leaves the flow, back to Legal.
            waitFor("the Delete account row") { rowButton(settings.window.decorView, "Delete account") }.performClick()
            // Waits for the flow's loaded copy before drawing it.
            waitForText(settings, "Manage subscription")
            // Compose measures the lazy list's loaded copy when the window draws (as BrowseJobs.drawFrame): a screenshot draws it.
            saveScreenshot(settings.window.decorView, File("target/settings/delete-account.png"))
            // The warning text appears only after the screenshot has drawn the list.
            println("Delete account:\n" + waitForText(settings, "Cancel your subscription first").joinToString("\n"))
            // AppHarness.click taps the control showing this text.
            click(settings, "Cancel")
            // Terms of use shown again proves Cancel left the flow and returned to Legal.
            waitFor("the Legal list again") { rowButton(settings.window.decorView, "Terms of use") }
        } finally {
            backend.stop()
        }
    }

    /**
     * Depth-first search in child order; isShown skips buttons whose view or an ancestor is
     * hidden, so a same-named row on a screen no longer visible is not picked. Returns null until
     * the row exists, which keeps waitFor polling.
     */
    private fun rowButton(v: View, text: String): Button? = when {
        v is Button && v.text == text && v.isShown -> v
        // Returns the first match found among the children, or null when none holds one.
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { rowButton(v.getChildAt(it), text) }
        else -> null
    }
}
