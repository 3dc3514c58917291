/*
 * Opens a collection's deep link through BrowseJobs.openLink, so it goes through DeeplinkActivity
 * and then the splash to MainActivity. The test then checks that the collection's details screen
 * lists its titles.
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
class BrowseJobs_job27CollectionDetailsFromItsDeepLinkTest : BrowseJobs() {
    /** Job 27: a collection's deep link opens its details ("see all") with its titles. */
    @Test
    fun job27CollectionDetailsFromItsDeepLink() = withBackend { _, app ->
        val main = openLink(app, "https://app.streamsite.example/collection/9")
        // The wait ends when the collection's title appears; the lines it returns are the ones
        // checked below.
        val text = waitForText(main, "Edge of Your Seat")
        // All three titles must be in that same read of the screen, so none of them is polled
        // separately.
        assertTrue(text.containsAll(listOf("Red Line Express", "The Long Fall", "Circuit Breakers")))
    }
}
