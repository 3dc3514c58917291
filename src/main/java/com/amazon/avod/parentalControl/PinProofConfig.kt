package com.amazon.avod.parentalControl

import amazon.android.config.ConfigBase
import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue

/**
 * PinProofConfig is a configuration to store the latest pin proof from MPV Profile Lock pins.
 */
object PinProofConfig : ConfigBase(null) {
    /**
     * Stored as an internal config value that starts as "" until updatePinProof is first called.
     */
    private val pinProof: ConfigurationValue<String> = newStringConfigValue("mPvProfileLockPinProof", "", ConfigType.INTERNAL)

    /**
     * Returns the current pin proof for parental controls.
     */
    fun getPinProof(): String {
        return pinProof.value
    }

    /**
     * Updates the current pin proof for parental controls.
     */
    fun updatePinProof(latestPinProof: String) {
        // Replaces the previous proof, so later getPinProof calls return this value.
        pinProof.updateValueString(latestPinProof)
    }
}
