/*
 * Runs PIN pairing with startTv overridden to TvServer.startWebOs, driving the device list by
 * hand. A wrong PIN is entered first and must be refused. The TV's own PIN must then end in
 * SCREEN_CONNECTED, with the TV no longer showing its PIN.
 */
package tv.belsario

import android.widget.ListView
import com.norrivan.presentation.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.tv.TvApp
import standin.tv.TvServer
import tv.belsario.api.RemoteButton
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.DeviceStateManager.ConnectionState
import tv.belsario.repackaged.DeviceType
import tv.belsario.repackaged.InstanceHolder

/** Job 6, PIN pairing (see [CompanionJobs]): the TV is an LG webOS TV, which asks the phone for the PIN it shows. */
class CompanionJobs_job6PinPairingTest : CompanionJobs() {

    override fun startTv(): TvServer = TvServer.startWebOs()

    /**
     * The user taps the remote button and picks the TV; the TV shows its PIN and the phone its PIN card. A wrong
     * PIN is refused and the card asks again; the TV's PIN pairs the phone, the SDK launches the app and connects.
     */
    @Test
    fun pairWithThePinTheTvShows() = withTv {
        waitFor("the TV in the device cache") { DeviceManager.getInstance().devices.firstOrNull { it.deviceType == DeviceType.LG_WEBOS } }
        waitFor("the remote button") { rootViews().firstNotNullOfOrNull { find(it) { v -> v is RemoteButton && v.isShown } } }.performClick()
        openStartedActivity("tv.belsario.api.RemoteActivity")
        val list = waitFor("the device selection card") { rootViews().firstNotNullOfOrNull { find(it) { v -> v is ListView && v.isShown } } } as ListView
        list.performItemClick(list.getChildAt(0), 0, 0)
        val card = waitFor("the PIN card", { tv.requests() }) { windowText().firstOrNull { "code displayed on your TV" in it } }
        // The TV must be showing its PIN while the phone shows its card.
        assertTrue(tv.pinShown())
        // 1111 is taken as wrong; the card's "re-enter" text is the sign of refusal.
        enterPin("1111")
        val again = waitFor("the wrong PIN refused", { tv.requests() }) { windowText().firstOrNull { "re-enter" in it } }
        enterPin(tv.pin())
        waitFor("the TV connected", { tv.requests() }) { InstanceHolder.getInstance().state.takeIf { it == ConnectionState.SCREEN_CONNECTED } }
        println("Job 6 (PIN): card \"$card\", wrong PIN: \"$again\"; TV got ${tv.requests().filter { it.startsWith("SSAP") }}; app on the TV: ${TvApp.current()?.commands()}")
        assertFalse(tv.pinShown())
        assertEquals("standin-webos-app", tv.runningApp())
    }

    private fun enterPin(pin: String) {
        val ids = listOf(R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
            R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine)
        // firstNotNullOf throws if no shown view has the id, so a missing key fails at once.
        fun tap(id: Int) = rootViews().firstNotNullOf { find(it) { v -> v.id == id && v.isShown } }.performClick()
        // Each digit's char minus '0' indexes ids: '7' gives 7, which is R.id.pinNumSeven. A
        // non-digit gives an index outside 0..9 and throws.
        pin.forEach { tap(ids[it - '0']) }
        // The right-hand button of the PIN card is tapped last, after the digits.
        tap(R.id.vzb_pairingCode_pinCodeRightButton)
    }
}
