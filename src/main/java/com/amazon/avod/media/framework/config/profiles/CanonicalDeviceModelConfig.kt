package com.amazon.avod.media.framework.config.profiles

import amazon.android.config.ConfigurationValue
import amazon.android.config.ServerConfigBase

/**
 * Controls how the device model name is generated
 */
object CanonicalDeviceModelConfig: ServerConfigBase() {

    /**
     * Config value to enable new logic to prepare the device name by appending new property to old DeviceModelName
     * Old logic to prepare DeviceModelName by using only Manufacturer name + Build.MODEL property
     */
    private val enableNewDeviceModelLogicConfig : ConfigurationValue<Boolean> = newBooleanConfigValue(
        "playback_enableNewDeviceModelLogic",
        true
    )

    /**
     * Reads the current value on each call, though CanonicalDeviceModel caches it once.
     */
    val enableNewDeviceModelLogic: Boolean
        get() = enableNewDeviceModelLogicConfig.value

    /**
     * Config value to get list of all the devices for which the device identifier is appended to the model name
     */
    private val shouldAddDeviceToModel : ConfigurationValue<Set<String>> = newStringSetConfigValue(
        "playback_shouldAddDeviceToModel",
        "Oculus Quest;Oculus Quest 3",
        ";"
    )

    /**
     * Exact whole-string match: the default splits on ";" into "Oculus Quest" and "Oculus Quest
     * 3", and neither entry matches the other.
     */
    fun getShouldAddDeviceToModel(oldDeviceModelName: String): Boolean{
        return shouldAddDeviceToModel.value.contains(oldDeviceModelName)
    }
}
