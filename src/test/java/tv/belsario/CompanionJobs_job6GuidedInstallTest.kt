/*
 * Runs the install path on one withTv start. With the app removed from the TV, the test drives the
 * remote button, the device list and the install card by hand, sends a Select keypress to the TV
 * over HTTP, and waits for the SDK to reach SCREEN_CONNECTED.
 */
package tv.belsario

import android.widget.ListView
import com.norrivan.presentation.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.tv.TvApp
import tv.belsario.api.RemoteButton
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.DeviceStateManager.ConnectionState
import tv.belsario.repackaged.InstanceHolder
import java.net.HttpURLConnection
import java.net.URL

/** Job 6 of the companion SDK (see [CompanionJobs]): the TV lacks the app; the remote button leads to its install. */
class CompanionJobs_job6GuidedInstallTest : CompanionJobs() {

    /**
     * The user taps the top bar's remote button, picks the TV on the device selection card and accepts the
     * install card; the SDK opens the app's page in the TV's channel store, the user confirms with Select on
     * the TV's remote, the SDK sees the app installed, launches it and connects its sync channel.
     */
    @Test
    fun installFromTheRemoteButton() = withTv {
        // Removed before anything else, so the SDK finds the TV without the app.
        tv.removeApp("standin-roku-app")
        waitFor("the TV in the device cache") { DeviceManager.getInstance().devices.firstOrNull { it.deviceType != null } }
        waitFor("the remote button") { rootViews().firstNotNullOfOrNull { find(it) { v -> v is RemoteButton && v.isShown } } }.performClick()
        // The remote button's started intent is opened as RemoteActivity, whose windows the
        // following waits search.
        val remote = openStartedActivity("tv.belsario.api.RemoteActivity")
        val list = waitFor("the device selection card") { rootViews().firstNotNullOfOrNull { find(it) { v -> v is ListView && v.isShown } } } as ListView
        // The first row of the device list is taken as the TV.
        list.performItemClick(list.getChildAt(0), 0, 0)
        clickView(remote, "Yes, Install App")
        val confirm = waitFor("the store page on the TV", { tv.requests() }) { windowText().firstOrNull { "press 'Select'" in it } }
        // The user presses Select on the TV's own remote, as the card asks.
        (URL("${tv.baseUrl()}/keypress/Select").openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }
        waitFor("the TV connected", { tv.requests() }) { InstanceHolder.getInstance().state.takeIf { it == ConnectionState.SCREEN_CONNECTED } }
        println("Job 6: card \"$confirm\"; TV got ${tv.requests().filter { it.startsWith("POST") }}; app on the TV: ${TvApp.current()?.commands()}")
        assertTrue(tv.isInstalled("standin-roku-app"))
        // The app must be both installed and the one running on the TV.
        assertEquals("standin-roku-app", tv.runningApp())
    }
}
