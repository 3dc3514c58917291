/*
 * Reads two network properties through Android system services reached from a stored context. One
 * is a cellular signal level, fetched on a worker thread under a time limit. The other is the
 * default gateway address, taken from the active network's routes with a Wi-Fi DHCP fallback. Both
 * depend on initialize having stored a context; before that, the signal reads as -1 and the
 * gateway throws.
 */
package com.amazon.avod.sonarclientsdk.platform

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.amazon.avod.util.DLog
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Reads network properties of the device that Sonar reports and probes: the cellular signal strength and the
 * default gateway of the active network. [initialize] must be called with a context first; until then the
 * properties read as unknown.
 */
class NetworkPropertyAccessor {
    /**
     * Volatile, so a context stored by initialize on one thread is seen by reads on another.
     */
    @Volatile
    private var context: Context? = null

    fun initialize(context: Context) {
        // Keeps the application context when there is one, so an activity or service passed in is
        // not retained.
        this.context = context.applicationContext ?: context
    }

    /**
     * The signal level (0 to 4) of the cellular network, waiting at most [pollingTimeoutInMilliseconds] for the
     * telephony service to answer. Returns -1 when unknown.
     */
    @SuppressLint("MissingPermission")
    fun getCellularSignalStrength(pollingTimeoutInMilliseconds: Long): Int {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return UNKNOWN_SIGNAL_STRENGTH
        // TelephonyManager.getSignalStrength exists only from API 28, so older releases report
        // unknown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return UNKNOWN_SIGNAL_STRENGTH
        }
        var level = UNKNOWN_SIGNAL_STRENGTH
        val latch = CountDownLatch(1)
        // The read runs on its own thread so the caller waits no longer than the timeout. The
        // countDown in finally releases the waiter on success, on a null strength and on a
        // SecurityException, and makes the write to level visible to it.
        val reader = Thread {
            try {
                level = telephonyManager.signalStrength?.level ?: UNKNOWN_SIGNAL_STRENGTH
            } catch (e: SecurityException) {
                DLog.warnf("NetworkPropertyAccessor: no permission to read the signal strength: %s", e.message)
            } finally {
                latch.countDown()
            }
        }
        reader.start()
        // On timeout the reader thread keeps running, its result is ignored and -1 is returned.
        return if (latch.await(pollingTimeoutInMilliseconds, TimeUnit.MILLISECONDS)) level else UNKNOWN_SIGNAL_STRENGTH
    }

    /**
     * The default gateway of the active network.
     *
     * @throws UninitializedPropertyAccessException when it is not known.
     */
    val gateway: InetAddress
        get() {
            val context = context ?: throw UninitializedPropertyAccessException("NetworkPropertyAccessor is not initialized")
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // activeNetwork needs API 23; on older releases, or when no default route carries a
            // gateway, the DHCP path below is used.
            if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val linkProperties = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
                val routeGateway = linkProperties?.routes?.firstOrNull { it.isDefaultRoute && it.gateway != null }?.gateway
                if (routeGateway != null) {
                    return routeGateway
                }
            }
            @Suppress("DEPRECATION")
            val dhcpGateway = (context.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.dhcpInfo?.gateway ?: 0
            if (dhcpGateway == 0) {
                throw UninitializedPropertyAccessException("No default gateway is known")
            }
            // Example: 0x0101A8C0 unpacks low byte first to C0 A8 01 01, which is 192.168.1.1.
            val bytes = byteArrayOf(
                (dhcpGateway and 0xff).toByte(),
                (dhcpGateway shr 8 and 0xff).toByte(),
                (dhcpGateway shr 16 and 0xff).toByte(),
                (dhcpGateway shr 24 and 0xff).toByte()
            )
            return InetAddress.getByAddress(bytes)
        }

    companion object {
        const val UNKNOWN_SIGNAL_STRENGTH = -1
    }
}
