/*
 * Pairs each Wi-Fi lock choice with whether a lock is taken and a WifiManager mode flag.
 */
package com.amazon.avod.media.framework.platform.power

import android.net.wifi.WifiManager

/**
 * The Wi-Fi lock treatments that can be applied.
 */
internal enum class WifiLockTreatment(val enabled: Boolean, val flag: Int) {

    NO_LOCK(false, 3),

    FULL(true, WifiManager.WIFI_MODE_FULL),

    FULL_LOW_LATENCY(true, WifiManager.WIFI_MODE_FULL_LOW_LATENCY),

    FULL_HIGH_PERF(true, WifiManager.WIFI_MODE_FULL_HIGH_PERF);

    /**
     * Joins the prefix and the constant name with an underscore, so "wifi" with FULL gives
     * "wifi_FULL".
     */
    fun getDebugName(prefix: String): String {
        return prefix + "_" + name
    }

}
