package com.amazon.avod.media.framework.platform.power

import amazon.android.config.ServerConfigBase

/**
 * Server configuration that selects the Wi-Fi lock treatment.
 */
internal class AndroidWifiLockConfig private constructor() : ServerConfigBase() {

    private val mDisableWifiLock = newBooleanConfigValue("disableWifiLock", false)

    /**
     * When enabled, no Wi-Fi lock is used; otherwise WifiLockTreatment.FULL_HIGH_PERF is used.
     */
    private val mEnableWifiLockWeblab = newBooleanConfigValue("enableWifiLockWeblab", false)

    /**
     * FULL_HIGH_PERF is returned only when both flags are false. Either flag set gives NO_LOCK,
     * and disableWifiLock is checked first.
     */
    fun getWifiLockTreatment(): WifiLockTreatment {
        if (mDisableWifiLock.value) {
            return WifiLockTreatment.NO_LOCK
        }
        return if (mEnableWifiLockWeblab.value) {
            WifiLockTreatment.NO_LOCK
        } else {
            WifiLockTreatment.FULL_HIGH_PERF
        }

    }

    companion object {
        private val instance = AndroidWifiLockConfig()
        fun getInstance() : AndroidWifiLockConfig {
            return instance
        }
    }
}
