package com.norrivan.presentation

import android.net.Uri
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.type
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.startup.StartupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.compose.ui.semantics.getOrNull
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SignInJobs_job14_15_registerAndMsoTest : SignInJobs() {
    /**
     * Jobs 14, 15: sign-in's "See available offers" shows the plans (billing, absent here, has no purchase to restore)
     * and the provider offer; with it chosen, Continue asks for an account first. Register refuses a malformed email
     * and a taken one, then creates the account and goes on to the providers (GET msos/for_login); a search without a
     * match lists none; the provider's page (the stand-in's) signs the viewer in and returns to the app's URL, which
     * closes the startup activity with the now entitled session.
     */
    @Test
    fun job14_15_registerThenSignInThroughATvProvider() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            tap(main, "Log In")
            val startup = next(app, StartupActivity::class.java)
            tap(startup, "See available offers")
            // Billing, absent, fails after its retries; the plans show on the screen's next drawing (Compose lays out as it draws).
            shown(startup, "Choose your plan")
            println("Plans:\n" + shown(startup, "Connect to Your Provider").joinToString("\n"))
            val offers = AppHarness.semantics(startup.window.decorView)
                .flatMap { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription).orEmpty() }.filter { it.startsWith("offer-") }
            println("Plan offers: $offers")
            assertEquals(listOf("offer-monthly_premium", "offer-annual_premium"), offers)
            tap(startup, "Connect to Your Provider")
            userPause()
            click(startup, "Continue")
            shown(startup, "Create account")
            // The plans screen leaves as the transition ends; its Continue is the first until then.
            waitFor("the plans screen to leave", { screenText(startup) }) { drawn(startup).takeIf { "Choose your plan" !in it } }
            type(startup, "new.viewer", 0)
            type(startup, "Fresh1234", 1)
            click(startup, "Continue")
            println("Malformed email:\n" + shown(startup, "Please enter a valid email address.").joinToString("\n"))
            type(startup, "viewer@example.com", 0)
            userPause()
            click(startup, "Continue")
            println("Taken email: " + waitForWindowText("already exists").filter { "exists" in it })
            tapWindow("Cancel")
            type(startup, "new.viewer@example.com", 0)
            userPause()
            click(startup, "Continue")

            println("Providers:\n" + shown(startup, "River Fiber").joinToString("\n"))
            // The register screen leaves as the transition ends; its email field is the first field until then.
            waitFor("the register screen to leave", { screenText(startup) }) { drawn(startup).takeIf { "Create account" !in it } }
            type(startup, "zzz")
            println("Search \"zzz\": " + waitFor("no provider listed", { screenText(startup) }) { drawn(startup).takeIf { l -> l.none { "River Fiber" in it || "North Cable" in it } } })
            type(startup, "river")
            tap(startup, "River Fiber")
            val web = waitFor("the provider's page") { findWeb(startup.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
            val url = Uri.parse(shadowOf(web).lastLoadedUrl)
            println("Provider page: $url")
            assertEquals("riverfiber", url.getQueryParameter("mso_name"))
            // The provider's page (on the stand-in) signs in, then sends the browser to the app's return URL.
            val page = java.net.URL(backend.baseUrl() + url.path!!.removePrefix("/") + "?" + url.encodedQuery).readText()
            println("Stand-in page: $page")
            val returnUrl = url.getQueryParameter("return_url")!!
            shadowOf(web).webViewClient.shouldInterceptRequest(web, request(returnUrl))
            waitFor("the startup activity to close", { screenText(startup) }) { startup.isFinishing.takeIf { it } }
            assertEquals(true, shadowOf(startup).resultIntent.getBooleanExtra("user_logged_in", false))
            val session = await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            println("Session: hasUser=${session.hasUser} entitled=${session.entitled}")
            assertTrue(session.hasUser && session.entitled == true)
        } finally {
            backend.stop()
        }
    }

    private fun request(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
