/*
 * Opens settings from the top bar, then help, and walks the FAQ from its groups into one group's
 * questions. Frames are drawn between steps because the lists compose their items only when the
 * window draws.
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
class BrowseJobs_jobs50And51SettingsThenHelpShowsTheFaqTest : BrowseJobs() {
    /** Jobs 50 and 51: settings from the top bar, then help: the FAQ groups, and a group's questions. */
    @Test
    fun jobs50And51SettingsThenHelpShowsTheFaq() = withBackend { _, app ->
        val main = splashToMain(app)
        waitForText(main, "Top 10 Movies")
        click(main, "Settings")
        // The other entries are checked in the lines from the moment "Help" appeared.
        assertTrue(waitForText(main, "Help").containsAll(listOf("Settings", "Notifications", "Legal", "Sign in")))
        click(main, "Help")
        waitForText(main, "Frequently asked questions")
        // This draw lets the FAQ list compose its groups before the next wait.
        drawFrame(main)
        assertTrue(waitForText(main, "Account and billing").contains("Watching"))
        // tap is used here, so the tap lands on the nearest clickable ancestor of the group's
        // title.
        tap(main, "Account and billing")
        drawFrame(main)
        // Both questions must be on screen in the same read, after the group has opened.
        assertTrue(waitForText(main, "How do I cancel my plan?").contains("How do I change my password?"))
    }
}
