/*
 * Drives the signed-in Settings flow against a backend server started for this test alone. It
 * signs in, opens the profile and comes back, lowers the parental level and checks the stored
 * user. It then activates a TV, first with a code the screen must refuse and then with the code
 * the server issued, closes the activation dialog and signs out. Each step waits for text of the
 * screen it expects before the next tap, so the steps only work in this order. The server is
 * stopped in the finally block whether a step passes, times out or fails.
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

class SignInJobs_job17_20_21_16_profileParentalControlsConnectTvAndSignOutTest : SignInJobs() {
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
            // Back leaves the profile for Settings, where the next row is tapped.
            main.onBackPressedDispatcher.onBackPressed()

            tap(main, "Parental controls")
            println("Parental controls:\n" + waitForText(main, "All titles (R)").joinToString("\n"))
            tap(main, "All titles (R)")
            tap(main, "Teens (PG-13)")
            tap(main, "Save")
            // Save closes the screen: the wait for Settings' Sign out row confirms it before the
            // stored user is read.
            waitForText(main, "Sign out")
            // Reads the user through the GetUserDetails use case from Koin, so the check covers
            // what the data layer kept after Save and not only what the screen showed.
            assertEquals("Teens (PG-13)", await("the user") { GlobalContext.get().get<GetUserDetails>()(Unit) }.extractData().parentalLevelRef.name)

            tap(main, "Connect your TV")
            waitForText(main, "Activation code")
            type(main, "000000")
            tap(main, "Activate")
            // The refused code leaves the screen open, so the real code is typed into the same
            // field.
            println("Wrong code:\n" + waitForText(main, "That code is not valid.").joinToString("\n"))
            // The code comes from the server's registration for the TV, so the second attempt
            // succeeds without a fixed value.
            val code = tvRegistrationCode(backend)
            type(main, code)
            userPause()
            tap(main, "Activate")
            // The success message is in a dialog window, not in main's content, hence the wait
            // over all windows.
            println("TV code:\n" + waitForWindowText("Your device is activated.").joinToString("\n"))
            // The dialog's button leaves the screen, back to Settings.
            tapWindow(app.getString(com.norrivan.presentationcommon.R.string.dialog_entitlements_positive_button))

            tap(main, "Sign out")
            println("Signed out:\n" + waitForText(main, "Log In").joinToString("\n"))
            // GetSession reads the session the app keeps; after sign-out it must carry no user,
            // whatever the Log In screen shows.
            assertFalse(await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData().hasUser)
        } finally {
            backend.stop()
        }
    }
}
