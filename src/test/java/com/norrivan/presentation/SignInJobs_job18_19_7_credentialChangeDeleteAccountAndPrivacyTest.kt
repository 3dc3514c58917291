/*
 * Runs the account-maintenance jobs for a signed-in viewer: consent SDK starts per session, the
 * change-email and change-password mails from the profile, the do-not-sell preference centre, and
 * account deletion, first for a subscribed account and then for a lapsed one. Consent starts are
 * counted from the log, so each check compares a count with the one taken before the step. Every
 * step waits for the screen it expects. The profile's Change buttons are only tapped after
 * profileLoaded, since they do nothing earlier.
 */
package com.norrivan.presentation

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.settings.legal.privacy.PrivacyActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLog
import standin.backend.BackendServer

class SignInJobs_job18_19_7_credentialChangeDeleteAccountAndPrivacyTest : SignInJobs() {
    /** The profile shows once its user has loaded (its Change buttons do nothing before). */
    private fun profileLoaded(main: android.app.Activity) =
        waitFor("the profile", { screenText(main) }) { drawn(main).takeIf { "Personal info" in it && "Vera" in it && "Sign out" !in it } }

    /** The consent SDK's starts so far (its stand-in logs each). */
    private fun consentStarts() = ShadowLog.getLogsForTag("OTPublishersHeadlessSDK").count { it.msg.startsWith("startSDK") }

    /**
     * Jobs 7, 18, 19 signed in: each session starts the consent SDK; Settings > Profile's Change (email,
     * then password) sends the backend's change link and shows that the mail went out; Legal's "Do not sell my personal
     * information" opens the preference centre, and confirming starts the SDK again for the session; Legal's
     * Delete account asks the subscribed viewer to cancel first, and a lapsed account, confirmed, is deleted (the notice shows).
     */
    @Test
    fun job18_19_7_changeEmailAndPasswordPrivacyChoicesThenDeleteAccount() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            // Baseline before sign-in: starts made for the anonymous device session are not
            // credited to the signed-in one.
            val anonymous = consentStarts()
            signIn(app, main)
            val signedIn = waitFor("the consent SDK started for the new session") { consentStarts().takeIf { it > anonymous } }
            println("Consent SDK starts: device session $anonymous, after sign-in $signedIn")

            tap(main, "Settings")
            tap(main, "Profile")
            profileLoaded(main)
            // Indexes 0 and 1 pick the first and second Change button in screen order; the texts
            // waited on next show which flow opened.
            tapNth(main, "Change", 0)
            println("Change email:\n" + shown(main, "Your current email is").joinToString("\n"))
            click(main, "Continue")
            println("Email sent:\n" + waitForWindowText("Check your inbox").joinToString("\n"))
            // Closing the mail dialog returns to Settings; its Sign out row must show before
            // Profile is opened again.
            tapWindow("Close")
            shown(main, "Sign out")
            tap(main, "Profile")
            profileLoaded(main)
            tapNth(main, "Change", 1)
            println("Change password:\n" + shown(main, "We will send you an email").joinToString("\n"))
            click(main, "Continue")
            println("Password mail sent:\n" + waitForWindowText("Email sent").joinToString("\n"))
            tapWindow("Close")
            shown(main, "Sign out")
            tap(main, "Legal")
            tap(main, "Do not sell my personal information")
            val privacy = next(app, PrivacyActivity::class.java)
            // Confirming choices on the SDK object from Koin takes the place of the user's tap in
            // the preference centre; PrivacyActivity must be finishing straight after.
            GlobalContext.get().get<OTPublishersHeadlessSDK>().confirmChoices()
            assertTrue(privacy.isFinishing)
            val confirmed = waitFor("the consent SDK started again") { consentStarts().takeIf { it > signedIn } }
            println("Consent SDK starts after confirming: $confirmed")

            // Job 19: the subscribed viewer must cancel the subscription first; a lapsed account can delete itself.
            tap(main, "Delete account")
            println("Subscribed viewer:\n" + shown(main, "Cancel your subscription first").joinToString("\n"))
            // Cancel leaves the notice for the Legal list, whose do-not-sell row shows that it is
            // back.
            tap(main, "Cancel")
            shown(main, "Do not sell my personal information")
            main.onBackPressedDispatcher.onBackPressed()
            tap(main, "Sign out")
            shown(main, "Log In")
            // Signs in again with the lapsed account, which has no subscription to cancel.
            signIn(app, main, "lapsed@example.com", "Lapsed1234")
            tap(main, "Settings")
            tap(main, "Legal")
            tap(main, "Delete account")
            println("Lapsed account:\n" + shown(main, "Delete your account?").joinToString("\n"))
            tap(main, "Continue")
            // Only the confirmation may be drawn: with the Legal list and the first notice gone,
            // the next tap on Delete account hits the confirmation's button and not the Legal row
            // of the same label.
            println("Confirmation:\n" + waitFor("the confirmation alone", { screenText(main) }) {
                drawn(main).takeIf { "Are you sure?" in it && "Open source licenses" !in it && "Your list and viewing history will be removed." !in it } }.joinToString("\n"))
            userPause()
            tap(main, "Delete account")
            println("Deleted:\n" + shown(main, "Your account was deleted").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }
}
