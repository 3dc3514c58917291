/*
 * Checks the app's answer to network callbacks on the home screen once it is started against
 * BackendServer. The test calls the shadowed ConnectivityManager's registered callbacks directly.
 * A second network that appears and vanishes must leave NetworkStatusTracker at AVAILABLE. Losing
 * the active network must bring up the no-network dialog, and getting it back must remove the
 * dialog.
 */
package com.norrivan.presentation

import android.content.Intent
import android.net.Uri
import com.norrivan.data.dataStore.OfferDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.findVideo
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashActivity
import com.norrivan.presentation.splash.SplashContract.DeeplinkScreen
import com.norrivan.presentation.splash.SplashContract.MovieDetailsTuple
import com.norrivan.presentation.splash.SplashContract.ScreenWithPayLoad
import com.norrivan.presentation.splash.SplashContract.SeriesDetailsTuple
import com.norrivan.presentation.splash.SplashContract.StartupTuple
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetwork
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.NetworkStatus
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

class StartJobs_job8_networkLostShowsTheDialogAndItsReturnClearsItTest : StartJobs() {
    /** Job 8: one of two networks goes away on home: the app stays online; the network goes away: the no-network dialog shows; it comes back: the dialog goes and the offline sync runs. */
    @Test
    fun job8_networkLostShowsTheDialogAndItsReturnClearsIt() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = AppHarness.splashToMain(app)
            waitForText(main, "Home")
            val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)!!
            val network = connectivity.activeNetwork!!
            // A second network (Wi-Fi beside mobile data) comes and goes: the first one still serves.
            val other = ShadowNetwork.newInstance(shadowOf(network).netId + 1)
            // Each callback hears the active network arrive, then the other arrive and leave, so
            // only the other network has been lost when the tracker is read.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network); it.onAvailable(other); it.onLost(other) }
            assertEquals(NetworkStatus.AVAILABLE, GlobalContext.get().get<NetworkStatusTracker>().networkStatus.value)
            // Now the only network the callbacks know is lost, which must raise the dialog.
            shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
            // Polls until the collected window text contains the dialog's message.
            val lost = waitFor("the no-network dialog") { windowsText().takeIf { "No network connection" in it } }
            println("Network lost:\n" + lost.joinToString("\n"))
            // The same network returning must clear the dialog, which the next poll waits for.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
            waitFor("the dialog to go") { windowsText().takeIf { "No network connection" !in it } }
        } finally {
            // The server stops in finally even when a wait or assertion fails.
            backend.stop()
        }
    }
}
