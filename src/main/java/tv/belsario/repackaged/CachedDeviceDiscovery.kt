/*
 * Presents the cached devices from DeviceManager as HomeDevice values and tells discovery
 * listeners to refresh when a local "device cache changed" broadcast arrives. The receiver is
 * registered only between subscribe and unsubscribe, so these calls must come in pairs. Each read
 * of devices maps the cache afresh.
 */
package tv.belsario.repackaged

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.discovery.HomeDeviceType
import tv.belsario.homeos.discovery.HomeDiscoveryCommon

/**
 * Simple discovery that wraps the device cache.
 * 
 */

internal class CachedDeviceDiscovery(context: Context) : HomeDiscoveryCommon() {

    /**
     * Keeping the application context rather than the passed-in one avoids holding onto a
     * shorter-lived context, and the same context is used to register and to unregister.
     */
    private val appContext: Context = context.applicationContext

    private val cacheReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent's contents are ignored. Any matching broadcast only prompts listeners,
            // which then read devices again.
            notifyDiscoveryListeners()
        }

    }

    /**
     * Each access builds a new list from the current cache. The device type is mapped through its
     * type name with HomeDeviceType.ofValue.
     */
    override val devices: List<HomeDevice>
        get() = DeviceManager.getInstance().devices.map { device: ScreenDevice ->
            HomeDevice(
                device.deviceId,
                device.friendlyName,
                device.modelName,
                device.modelNumber,
                device.manufacturer,
                HomeDeviceType.ofValue(device.deviceType.typeName)
            )
        }.toMutableList()

    override fun subscribe() {
        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance(appContext)
            .registerReceiver(
                cacheReceiver, IntentFilter(
                    "tv.belsario.action.DEVICE_CACHE_CHANGED"
                )
            )
    }

    override fun unsubscribe() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(cacheReceiver)
    }

}
