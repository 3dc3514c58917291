/*
 * Splits a smart handoff card's JSON into three nested sections: device selection, device status
 * and app install. Each section becomes its own config class the first time it is read, and that
 * instance is kept for later reads.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper

class SmartHandoffCardConfig(private val config: JSONObject = JSONObject()) {

    val deviceSelectionConfig: SmartHandoffDeviceSelectionConfig by lazy {
        val value = readConfigValue(config, KEY_DEVICE_SELECTION)
        SmartHandoffDeviceSelectionConfig(value)
    }

    val deviceStatusConfig: SmartHandoffDeviceStatusConfig by lazy {
        val value = readConfigValue(config, KEY_DEVICE_STATUS)
        SmartHandoffDeviceStatusConfig(value)
    }

    val appInstallConfig: SmartHandoffAppInstallConfig by lazy {
        val value = readConfigValue(config, KEY_APP_INSTALL)
        SmartHandoffAppInstallConfig(value)
    }

    /**
     * All three lazy properties share this helper. The new empty JSONObject passed as the default
     * gives each nested config an object to wrap rather than null.
     */
    private fun readConfigValue(config: JSONObject, key: String): JSONObject {
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())
    }

    companion object {

        private const val KEY_APP_INSTALL = "appInstall"
        private const val KEY_DEVICE_SELECTION = "deviceSelection"
        private const val KEY_DEVICE_STATUS = "deviceStatus"
    }
}
