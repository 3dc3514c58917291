package com.norrivan.presentation

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.norrivan.data.dataStore.PopcornAiDataStore
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import kotlinx.coroutines.flow.first
import androidx.compose.ui.semantics.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

@Config(qualifiers = "w411dp-h891dp")
class SignInJobs_job33_popcornPicksOpenDetailsThenRateLimitHidesItTest : SignInJobs() {
    /**
     * Job 33: signed in, home's assistant button opens the chat: its topics, a topic's picks, a pick's details.
     * Further topics run into the stand-in's rate limit: the toast shows, the penalty is kept and home hides
     * the button.
     */
    @Test
    fun job33_popcornPicksOpenDetailsThenRateLimitHidesIt() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            // Home: its hero, or its rows when they come first (the hero pushes them below the fold).
            waitFor("home", { screenText(main) }) { drawn(main).takeIf { l -> "Top 10 Movies" in l || "Watch now" in l } }
            assertEquals(null, assistantButton(main))
            signIn(app, main)
            // Home resumes as the viewer comes back to it (its button reads the user that its last refresh saw).
            repeat(2) { tap(main, "Movies"); drawn(main, "Edge of Your Seat"); tap(main, "Home"); drawn(main, "Now streaming") }
            waitFor("the assistant's button") { drawn(main, "Now streaming"); assistantButton(main) }.config[SemanticsActions.OnClick].action!!.invoke()
            println("Topics:\n" + waitForText(main, "What are you in the mood for?").joinToString("\n"))
            tap(main, "Sci-Fi")
            println("Picks:\n" + waitForText(main, "More thriller").joinToString("\n"))
            val nodes = AppHarness.semantics(main.window.decorView)
            val message = nodes.indexOfFirst { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Here are a few picks." } }
            nodes.drop(message).first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
            println("Pick:\n" + waitForText(main, "The last crew").joinToString("\n"))

            main.onBackPressedDispatcher.onBackPressed()
            tap(main, "More thriller")
            tap(main, "More sci-fi")
            waitFor("the rate limit's toast") { ShadowToast.getTextOfLatestToast()?.takeIf { "Too many requests" in it } }
            println("Toast: " + ShadowToast.getTextOfLatestToast())
            val penalty = await("the penalty") { GlobalContext.get().get<PopcornAiDataStore>().getPopcornAiRateLimitTimestampPenalty().first() }
            assertTrue((penalty ?: 0) > System.currentTimeMillis())
            main.onBackPressedDispatcher.onBackPressed()
            waitFor("home without the assistant's button") { drawn(main, "Now streaming"); assistantButton(main)?.let { null } ?: true }
        } finally {
            backend.stop()
        }
    }

    /** Home's floating assistant button, at the screen's bottom end: it shows only an icon until it expands. */
    private fun assistantButton(main: android.app.Activity) = AppHarness.semantics(main.window.decorView).firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Role) == Role.Button && n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.boundsInWindow.bottom > main.window.decorView.height * 0.7f && n.boundsInWindow.right > main.window.decorView.width * 0.7f &&
            generateSequence(listOf(n)) { l -> l.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                .all { it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null }
    }

}
