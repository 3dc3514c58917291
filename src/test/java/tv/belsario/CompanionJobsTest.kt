/*
 * Runs the companion jobs in order on a single withTv start, since each step needs the state the
 * last one left. The discovered device is selected, then launched and connected; the session
 * carries the sign-in and the play; and the connected TV app answers the remote. Progress is read
 * from TvServer's request log and from the TvApp's commands, events and player state.
 */
package tv.belsario

import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.core.SmartPlayAdapter
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import standin.tv.TvApp
import com.norrivan.presentation.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.belsario.api.BelsarioContext
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.InstanceHolder
import tv.belsario.repackaged.DeviceType
import tv.belsario.repackaged.CurrentVideoModel
import tv.belsario.api.RemoteButton
import tv.belsario.api.VideoTrackInfo

/** Jobs 2, 5, 7, 3 and 4 of the companion SDK with its TV connected (see [CompanionJobs]). */
class CompanionJobsTest : CompanionJobs() {

    /**
     * One start serves the jobs (the SDK keeps its state in singletons for the life of the process):
     * job 2, discovery and the device cache: the SDK's SSDP scanner hears the TV's announcements, reads its
     * description and ECP device info, and caches it as a Roku;
     * job 5, smart help: home, opened again, asks for smart help and the SDK starts its card activity;
     * job 7, session events: the TV picked and connected, the session connects and the app's TV sign-in event
     * reaches the TV app with the backend's token;
     * job 3, smart play as the play effect starts it: the title and its stream play on the connected TV;
     * job 4, remote control: the top bar's remote button asks the TV for its state; the remote's controls
     * pause, play, seek, pick an audio track and stop the TV's player, and the phone shows the TV's status.
     */
    @Test
    fun companionJobsWithATvOnTheNetwork() = withTv {
        // The title the user will play (asked for first, as the details screen does).
        val playContent = await("the play answer") {
            // PlayFlow comes from Koin and is invoked with the playlist id; the answer must be a
            // PlayContent, or the cast throws.
            GlobalContext.get().get<PlayFlow>()(PlayFlowParams(playlistId = "movie-103"))
        }.extractData() as PlayContent

        // Job 2.
        val device = waitFor("the TV in the device cache") {
            // Matches the TV by the friendly name TvServer reports and by device type, so no other
            // cached device can pass.
            DeviceManager.getInstance().devices.firstOrNull { it.friendlyName == tv.friendlyName() && it.deviceType == DeviceType.ROKU }
        }
        assertEquals("SR0000STANDIN", device.serialNumber)
        // The TV must have been asked for all three paths during discovery.
        assertTrue(tv.requests().containsAll(listOf("GET /", "GET /dial/dd.xml", "GET /query/device-info")))
        // single fails unless home discovery lists exactly one device with that name.
        val home = BelsarioContext.getInstance().homeDiscovery.devices.single { it.friendlyName == tv.friendlyName() }
        println("Job 2: discovered $device; home discovery: ${home.friendlyName}")

        // Job 5: the user comes back to the app; home opens again and asks for smart help a second later.
        // The SDK starts its card activity to show the cast introduction card.
        reopenHome()
        val cardActivity = waitFor("the SDK's card activity to be started") {
            // Each check pops the next started intent, so intents for other activities are dropped
            // while waiting.
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == "tv.belsario.api.RemoteActivity" }
        }
        println("Job 5: smart help started ${cardActivity.component?.className} ${cardActivity.extras?.keySet()}")

        // The user picks the TV (as the device selection card, then its launch card, do): the SDK launches the app on the TV and
        // connects the sync channel; the session connects and the app signs the TV in with the backend's
        // token (job 7).
        InstanceHolder.getInstance().selectDevice(device)
        // launchAndConnect is given whatever currentDevice holds after selectDevice.
        InstanceHolder.getInstance().launchAndConnect(InstanceHolder.getInstance().currentDevice)
        val tvApp = waitFor("the app on the TV", { tv.requests() }) { TvApp.current() }
        waitFor("the session to connect", { tvApp.commands() }) { BelsarioContext.getInstance().sessionManager.currentSession }
        val signIn = waitFor("the TV sign-in event", { tvApp.commands() }) {
            tvApp.events().firstOrNull { it.optString("type") == "tv.belsario.homesign.signin" }
        }
        println("Job 7: TV got ${tvApp.commands()}, sign-in $signIn")
        assertTrue(signIn.getJSONObject("data").getString("authToken").startsWith("bt-")) // the backend stand-in's token

        // Job 3: smart play, as the details screen's play effect starts it, with the TV connected: the title plays on the TV.
        GlobalContext.get().get<SmartPlayAdapter>().invokeSmartPlay(main, playContent)
        val played = waitFor("the title on the TV", { tvApp.commands() }) { tvApp.videoTitle() }
        println("Job 3: TV plays \"$played\" (${tvApp.videoId()}) with stream ${tvApp.streamInfo()} ${tvApp.state()}")
        // The title must reach both the TV's player and its stream info.
        assertEquals(playContent.title, played)
        assertEquals(playContent.title, tvApp.streamInfo()?.getString("title"))

        // Job 4: the top bar's remote button starts the SDK's cast-icon flow (it asks the connected TV's app for its
        // state); the remote's controls (CurrentVideoModel, as the player card's buttons call it) drive the TV's player.
        val button = waitFor("the remote button") { rootViews().firstNotNullOfOrNull { find(it) { v -> v is RemoteButton && v.isShown } } }
        // Hellos are counted before the click so that only a new one counts: with one hello before
        // the click, the wait ends at the second.
        val hellos = tvApp.commands().count { it == "hello" }
        button.performClick()
        waitFor("the TV asked for its state", { tvApp.commands() }) { tvApp.commands().count { it == "hello" }.takeIf { it > hellos } }
        val remote = CurrentVideoModel.getInstance()
        // Issues a command, then waits until the TV reports the expected player state.
        fun control(state: String, command: () -> Unit) {
            command()
            waitFor("the TV to be $state", { tvApp.commands() }) { tvApp.state().takeIf { it == state } }
        }
        control("PAUSED") { remote.pause() }
        control("PLAYING") { remote.play() }
        // A seek leaves the TV playing, so the state check cannot see it; the phone's videoStatus
        // must then show position 600_000.
        control("PLAYING") { remote.seekTo(600_000) }
        waitFor("the position on the phone") { remote.videoStatus?.takeIf { it.streamPosition == 600_000L } }
        // Asks for the Spanish track; the wait ends once the TV reports a non-empty audio track.
        remote.setActiveTracks(listOf(VideoTrackInfo.Builder(2, 2).setLanguage("es").setName("Spanish").build()), 2)
        val audio = waitFor("the TV's audio track", { tvApp.commands() }) { tvApp.audioTrack().takeIf { it.isNotEmpty() } }
        // stopVideo must leave the TV in FINISHED; the phone's last status is printed after that.
        control("FINISHED") { remote.stopVideo("stop_by_user") }
        println("Job 4: TV got ${tvApp.commands()}, audio track $audio; phone shows ${remote.videoStatus?.title} at ${remote.videoStatus?.streamPosition}")
    }
}
