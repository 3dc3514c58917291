/*
 * Opens a movie's deep link through BrowseJobs.openLink and reads its details screen as an
 * anonymous viewer, checking the rating, the year and the actions offered.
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
class BrowseJobs_job29MovieDetailsFromItsDeepLinkTest : BrowseJobs() {
    /** Job 29: a movie's deep link opens its details; an anonymous viewer is asked to subscribe. */
    @Test
    fun job29MovieDetailsFromItsDeepLink() = withBackend { _, app ->
        val main = openLink(app, "https://app.streamsite.example/movie/101")
        // The wait matches any line that contains this fragment of the description, not a whole
        // line.
        val text = waitForText(main, "lighthouse keeper")
        // These are checked in the lines from the moment the description appeared. "Subscribe to
        // Watch" reflects the anonymous session the splash creates.
        assertTrue(text.containsAll(listOf("PG-13", "2019", "Subscribe to Watch", "Trailer")))
    }
}
