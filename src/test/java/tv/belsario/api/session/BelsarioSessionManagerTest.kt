/*
 * Checks that the session manager's state follows broadcasts about the device cache. A listener
 * records each state it is given. The test adds a TV to the process-wide DeviceManager and
 * broadcasts a cache change. It then marks the TV off and broadcasts again. The expected states
 * are NOT_CONNECTED, then NO_DEVICES_AVAILABLE.
 */
package tv.belsario.api.session

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.ServiceInstance

/** The session state follows the device cache. */
@RunWith(RobolectricTestRunner::class)
class BelsarioSessionManagerTest {

    @Test
    fun stateReturnsToNoDevicesWhenTheLastTvGoesOff() {
        val context = RuntimeEnvironment.getApplication()
        val manager = BelsarioSessionManager(context)
        val states = mutableListOf<Int>()
        manager.addSessionStateListener { states += it }
        // sendBroadcastSync runs the matching receivers before it returns, so the listener has
        // fired by the time the call ends.
        fun cacheChanged() = LocalBroadcastManager.getInstance(context).sendBroadcastSync(Intent("tv.belsario.action.DEVICE_CACHE_CHANGED"))

        // A TV is found, then a scan finds it off: the cache holds no device any more.
        val tv = ServiceInstance().apply { serviceUuid = "uuid:tv-1"; friendlyName = "Living Room"; internalIp = "192.168.1.20" }
        DeviceManager.getInstance().updateDevice(tv)
        cacheChanged()
        tv.setOff()
        cacheChanged()

        // A count of 0 shows that the cache drops a device once it is marked off.
        assertEquals(0, DeviceManager.getInstance().deviceCount)
        assertEquals(listOf(BelsarioSessionManager.SESSION_STATE_NOT_CONNECTED, BelsarioSessionManager.SESSION_STATE_NO_DEVICES_AVAILABLE), states)
    }
}
