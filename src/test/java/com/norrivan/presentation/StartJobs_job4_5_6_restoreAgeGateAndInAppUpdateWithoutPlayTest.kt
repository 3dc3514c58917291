/*
 * Starts the app against BackendServer on a host with no Google Play and checks three launch-time
 * rules. A purchase-restore answer is collected from PurchaseService while the splash hands over
 * to MainActivity, and the age-signals provider must return null. A Koin rebinding then supplies
 * ages 9 to 12, so a fresh SplashActivity must show the age-restriction overlay and start no
 * MainActivity. Finally FakeAppUpdateManager is planted by reflection into the injected
 * InAppUpdateManager to see which update priority opens the immediate flow.
 */
package com.norrivan.presentation

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.AgeAssurance
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.findVideo
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.splash.SplashActivity
import com.norrivan.presentation.updates.InAppUpdateManager
import com.norrivan.presentationcommon.purchase.PurchaseService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

class StartJobs_job4_5_6_restoreAgeGateAndInAppUpdateWithoutPlayTest : StartJobs() {
    /**
     * Jobs 4, 5, 6 from the launcher on a device without Google Play: the splash's purchase restore asks billing,
     * which is unavailable, and the splash goes on; age signals are unavailable, so nobody is held back; MainActivity's
     * in-app update check fails quietly. Then the rules the app decides: a splash whose age signals put the viewer
     * under 13 shows the age-restriction overlay and opens nothing; Play offering a priority-5 update at launch starts
     * the immediate update flow, a priority-1 one doesn't.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun job4_5_6_launchWithoutPlayThenTheAgeAndUpdateRules() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val koin = GlobalContext.get()
            // Collection starts on IO before splashToMain so it catches the first response the
            // splash's restore emits; the Deferred is later polled with isCompleted, so the test
            // thread never blocks on it.
            val restore = CoroutineScope(Dispatchers.IO).async { koin.get<PurchaseService>().response.first() }
            val main = splashToMain(app)
            println("Restore at launch: " + waitFor("the restore's answer") { restore.takeIf { it.isCompleted }?.getCompleted() })
            // Null means Play gave no age signals; it is asserted before the provider is rebound
            // below.
            assertNull(await("the age signals") { koin.get<PlayAgeSignalsProvider>().get() })
            println("Age signals: none; MainActivity opened: ${main.javaClass.simpleName}")

            // Rebinds PlayAgeSignalsProvider for everything resolved afterwards, with an age range
            // of 9 to 12, wholly under 13.
            loadKoinModules(module { single<PlayAgeSignalsProvider> { object : PlayAgeSignalsProvider {
                override suspend fun get() = AgeAssurance(ageLower = 9, ageUpper = 12)
            } } })
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val title = app.getString(R.string.splash_age_restricted_overlay_title)
            // Each poll fires the completion listener of the splash's video, if one is found, and
            // then accepts the screen text once a line contains the overlay title.
            val overlay = waitFor("the age-restriction overlay", { screenText(splash) }) {
                findVideo(splash.window.decorView)?.let { shadowOf(it).onCompletionListener?.onCompletion(null) }
                screenText(splash).takeIf { l -> l.any { title in it } }
            }
            println("Under 13:\n" + overlay.joinToString("\n"))
            assertFalse(splash.isFinishing)
            // generateSequence drains every recorded started intent, and none may name a
            // MainActivity.
            assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className?.endsWith("MainActivity") == true })

            // Builds a FakeAppUpdateManager offering version code 2000 at the given priority,
            // swaps it into the private appUpdateManager field of the injected InAppUpdateManager,
            // and runs the launch check.
            fun updateFlowAt(priority: Int): Boolean {
                val play = FakeAppUpdateManager(main).apply { setUpdateAvailable(2000); setUpdatePriority(priority) }
                val manager = koin.get<InAppUpdateManager>()
                InAppUpdateManager::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(manager, play as AppUpdateManager)
                manager.checkForUpdateAtLaunch()
                // Polls up to 50 times, each idling the main looper 50 ms and sleeping 50 ms,
                // about 2.5 s at most; once the flow is visible, the remaining rounds do nothing.
                repeat(50) { if (!play.isImmediateFlowVisible) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }
                return play.isImmediateFlowVisible
            }
            // Each call builds its own FakeAppUpdateManager, so the priority 5 result cannot carry
            // over into the priority 1 check.
            assertTrue(updateFlowAt(5))
            assertFalse(updateFlowAt(1))
            println("Play's update at launch: priority 5 starts the immediate flow, priority 1 shows nothing")
        } finally {
            backend.stop()
        }
    }
}
