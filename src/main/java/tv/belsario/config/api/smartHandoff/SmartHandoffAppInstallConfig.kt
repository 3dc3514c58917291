/*
 * Wraps the app-install section of a smart handoff card's JSON and exposes its "success" object as
 * a SmartHandoffAppInstallSuccessConfig, which is built on first access and then reused.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper

class SmartHandoffAppInstallConfig(private val config: JSONObject = JSONObject()) {

    val successConfig: SmartHandoffAppInstallSuccessConfig by lazy {
        val value = readConfigValue(config, KEY_SUCCESS)
        SmartHandoffAppInstallSuccessConfig(value)
    }

    private fun readConfigValue(config: JSONObject, key: String): JSONObject {
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())
    }

    companion object {

        private const val KEY_SUCCESS = "success"
    }
}
