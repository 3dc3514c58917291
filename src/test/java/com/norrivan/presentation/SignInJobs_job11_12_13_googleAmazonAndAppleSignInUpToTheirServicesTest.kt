/*
 * Takes the Google, Amazon and Apple sign-in buttons as far as each outside service goes, using
 * the base class's tap, next and findWeb, and prints what each one leaves on screen. Apple's
 * failure comes back as a landing URL that the test hands to the WebView client itself, and the
 * startup screen must then show the message carried in that URL.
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

class SignInJobs_job11_12_13_googleAmazonAndAppleSignInUpToTheirServicesTest : SignInJobs() {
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
            // Prints the latest toast as well as the screen, whichever of the two carries Google's
            // outcome.
            println("Google: toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " screen=" + screenText(startup))
            tap(startup, "Sign in with Amazon")
            // The SDK answers when the activity resumes (the viewer back from Amazon's page).
            controllers.getValue(startup).pause().resume()
            userPause()
            println("Amazon: screen=" + screenText(startup))

            tap(startup, "Sign in with Apple")
            // Waits until the startup screen holds a WebView that has loaded some URL.
            val web = waitFor("Apple's sign-in page") { findWeb(startup.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
            println("Apple page: " + shadowOf(web).lastLoadedUrl)
            // Only the URL's prefix is checked, not its query.
            assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://appleid.apple.com/"))
            // Apple's page sends the browser to the backend's landing page (production host: the stored environment).
            shadowOf(web).webViewClient.onPageStarted(web, "https://www.streamsite.example/login-apple-for-android?status=failure&error_message=Apple+ID+not+linked", null)
            // The screen must show the error_message from the URL, decoded from its plus-encoded
            // form.
            println("Apple failure:\n" + waitForText(startup, "Apple ID not linked").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }
}
