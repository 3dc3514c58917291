/*
 * Calls smartPlay twice with one request and a callback that records status codes, checking the
 * order of the fallbacks.
 */
package tv.belsario.api

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.belsario.api.session.BelsarioScreen

/** Smart play's fallbacks before the SDK can look for a TV: the request is played on the phone, with the reason. */
@RunWith(RobolectricTestRunner::class)
class BelsarioContextTest {

    @Test
    fun smartPlayPlaysOnThePhoneWhenItCannotLookForATv() {
        val statuses = mutableListOf<Int>()
        val request = BelsarioRequest("video", "guid", 0).apply {
            setCallback(object : RequestCallback {
                // Any play on a TV fails the test, so both calls must end on the phone.
                override fun didPlayOnTV(screen: BelsarioScreen) = fail("no TV to play on")
                override fun doPlayOnPhone(status: BelsarioStatus) { statuses += status.statusCode }
            })
        }
        // No activity to show the TV picker on.
        BelsarioContext.getInstance().smartPlay(RuntimeEnvironment.getApplication(), request)
        // An activity, but the app never initialised the SDK.
        BelsarioContext.getInstance().smartPlay(Robolectric.buildActivity(Activity::class.java).setup().get(), request)
        // The application context gives GENERIC, then the bare activity gives SDK_NOT_INITIALIZED,
        // in call order.
        assertEquals(listOf(BelsarioStatus.GENERIC, BelsarioStatus.SDK_NOT_INITIALIZED), statuses)
    }
}
