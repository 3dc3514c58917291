package com.amazon.avod.media.framework.config.profiles

import android.os.Build

import kotlin.text.trim

/**
 * Builds the canonical device model name
 */
object CanonicalDeviceModel {
    /**
     * Lazy, so the config is read once per process and later config changes are not picked up.
     */
    private val enableNewDeviceModelLogic : Boolean by lazy {
        CanonicalDeviceModelConfig.enableNewDeviceModelLogic
    }

    /**
     * A null MANUFACTURER becomes an empty string.
     */
    val canonicalManufacturerName: String by lazy {
        (Build.MANUFACTURER ?: "").trim()
    }

    /**
     * Matched on the old name, so config entries must be the full "manufacturer model" string.
     */
    private val shouldAddDeviceToModel: Boolean by lazy {
        // If current device's old deviceModelName, as input, returns true for shouldAddDeviceToModel list in config, then return true
        CanonicalDeviceModelConfig.getShouldAddDeviceToModel(oldDeviceModelName)
    }

    /**
     * trim drops the leading space when the manufacturer is empty, e.g. "" and "Quest" give
     * "Quest".
     */
    private val oldDeviceModelName: String by lazy {
        //DeviceModel in Old logic
        // Build.MODEL gives the actual model identifier
        // Append the manufacturer name found above
        "${canonicalManufacturerName} ${Build.MODEL}".trim()
    }

    /**
     * Old device model name followed by Build.DEVICE
     */
    private val newDeviceModelName: String by lazy {
        // Now append a space and the device identifier.
        "${oldDeviceModelName} ${Build.DEVICE}".trim()
    }

    /**
     * Every input is lazy, so the result stays fixed for the life of the process.
     */
    fun getCanonicalDeviceModelName(): String {
        return if (!enableNewDeviceModelLogic) {
            oldDeviceModelName
        }else {

            // Only devices listed in config get the device identifier appended
            if (shouldAddDeviceToModel) {
                newDeviceModelName
            } else {
                oldDeviceModelName
            }
        }
    }
}
