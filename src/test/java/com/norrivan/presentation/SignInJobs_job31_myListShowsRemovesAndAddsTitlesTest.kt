/*
 * Checks My List against the backend's stored queue for the viewer. A My List deep link opened
 * without an account must land on home. Then, signed in, a title is removed, added back, a second
 * one is added, and the whole list is cleared. Each change is confirmed on the server's queue
 * rather than on the screen. The final empty state is read after leaving and reopening the screen,
 * because the list is only loaded afresh then.
 */
package com.norrivan.presentation

import android.content.Intent
import android.net.Uri
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendServer
import standin.backend.queueOf

/**
 * Fixes the screen size in dp, so layout, and which rows fall below the fold, are the same on
 * every run.
 */
@Config(qualifiers = "w411dp-h891dp")
class SignInJobs_job31_myListShowsRemovesAndAddsTitlesTest : SignInJobs() {
    /**
     * Job 31: the My List deep link of a viewer without an account lands on home. Signed in, the menu's My List
     * shows the seeded title; its details remove it (DELETE queue) and add it back (POST queue), then a second
     * title is added; Remove all empties the list.
     */
    @Test
    fun job31_myListShowsRemovesAndAddsTitles() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            // The link goes through DeeplinkActivity as the system would send it; the splash it
            // starts is then run by hand.
            Robolectric.buildActivity(DeeplinkActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("https://app.streamsite.example/app_section/my_list"))).setup()
            val splash = waitFor("the splash") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name } }
            val main = splashToMain(app, splash)
            // Home: its hero, or its rows when they come first (the hero pushes them below the fold).
            println("No account, My List link:\n" + waitFor("home", { screenText(main) }) {
                drawn(main).takeIf { l -> "Top 10 Movies" in l || "Watch now" in l } }.joinToString("\n"))
            signIn(app, main)

            tap(main, "My List")
            println("My List:\n" + drawn(main, "Orbiting Home").joinToString("\n"))
            click(main, "Orbiting Home")
            println("Details:\n" + waitForText(main, "Trailer").joinToString("\n"))
            tap(main, "Remove")
            // Polls the server's queue for the viewer until it is empty, so the removal counts
            // only once the backend has it.
            waitFor("the title to leave the list") { backend.queueOf("viewer@example.com").takeIf { it.isEmpty() } }
            userPause()
            tap(main, "My List")
            // Tapping the details' My List adds the title back; the wait holds until the queue has
            // an entry again.
            waitFor("the title back on the list") { backend.queueOf("viewer@example.com").takeIf { it.isNotEmpty() } }
            tap(main, "The Quiet Harbor")
            waitForText(main, "lighthouse keeper")
            tap(main, "My List")
            // The queue is compared in full and in order, so both titles and the order in which
            // the server returns them are checked.
            assertEquals(listOf("movie:104", "movie:101"), waitFor("a second title") { backend.queueOf("viewer@example.com").takeIf { it.size == 2 } })
            // Two backs: the first returns to the first title's details, the second to the My List
            // screen with its Remove all button.
            main.onBackPressedDispatcher.onBackPressed()
            waitForText(main, "The last crew")
            main.onBackPressedDispatcher.onBackPressed()
            drawn(main, "Remove all")
            println("Two titles:\n" + drawn(main, "The Quiet Harbor").joinToString("\n"))
            tap(main, "Remove all")
            // The second Remove all is the confirmation dialog's button.
            tapWindow("Remove all")
            waitFor("the list to be emptied") { backend.queueOf("viewer@example.com").takeIf { it.isEmpty() } }
            // The list loads afresh when the screen comes back.
            tap(main, "Home")
            userPause()
            tap(main, "My List")
            println("Removed all:\n" + drawn(main, "Your list is empty").joinToString("\n"))
        } finally {
            backend.stop()
        }
    }

}
