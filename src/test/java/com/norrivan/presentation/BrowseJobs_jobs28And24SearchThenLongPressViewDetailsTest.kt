/*
 * Searches from the top bar, long presses a result and follows the hard-press menu to the title's
 * details. The menu opens as a dialog in a window of its own, so the test finds it through
 * BrowseJobs.windows() rather than the activity's view.
 */
package com.norrivan.presentation

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.type
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/**
 * The backend's lifecycle, the Koin teardown and the phone screen size all come from BrowseJobs.
 */
class BrowseJobs_jobs28And24SearchThenLongPressViewDetailsTest : BrowseJobs() {
    /**
     * Jobs 28 and 24: search from the top bar. A term that matches nothing shows the backend's message; "Harbor"
     * shows the movie and the series it names; a long press opens the hard-press menu, whose "View details"
     * opens the title's details.
     */
    @Test
    fun jobs28And24SearchThenLongPressViewDetails() = withBackend { _, app ->
        val main = splashToMain(app)
        waitForText(main, "Top 10 Movies")
        click(main, "Search")
        // This term must match nothing, so the backend's no-results message appears before the
        // real search.
        type(main, "zqx")
        waitForText(main, "No results for")
        // typing "Harbor" replaces the first term, and the no-results message gives way to
        // matches.
        type(main, "Harbor")
        // longPressable leaves out nodes with SetText, so the search field is not counted. A frame
        // is drawn at each look so the result grid composes.
        waitFor("two results", { screenText(main) }) { drawFrame(main); longPressable(main).takeIf { it.size == 2 } }
        // The first result is long pressed by invoking its OnLongClick action directly.
        longPressable(main).first().config[SemanticsActions.OnLongClick].action!!.invoke()
        // The hard-press menu is a dialog: a window of its own.
        val menu = waitFor("the hard-press menu") { windows().firstOrNull { w -> AppHarness.screenText(w).contains("View details") } }
        // The menu entry is the first clickable node that either holds "View details" itself or
        // has a child that does.
        val viewDetails = AppHarness.semantics(menu).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && AppHarness.screenText(menu).isNotEmpty() &&
                (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "View details" } ||
                    n.children.any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "View details" } })
        }
        viewDetails.config[SemanticsActions.OnClick].action!!.invoke()
        // The long-pressed result can be either the movie or the series, so either one's details
        // text ends the wait.
        val details = waitFor("the details", { screenText(main) }) {
            screenText(main).takeIf { l -> l.any { "lighthouse keeper" in it || "S1 E1" in it } }
        }
        // The details screen offers "Log In" to an anonymous viewer.
        assertTrue(details.any { "Log In" in it })
    }
}
