/*
 * Reads one smart handoff campaign from its JSON object. Id and rank are read straight from the
 * JSON on every access, while the target app, targeting and creative sections are each wrapped in
 * their own config class the first time they are read.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffCampaignConfig(private val config: JSONObject = JSONObject()) {

    val id: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_ID)

    val rank: Maybe<Int>
        get() = JSONReadHelper.readInteger(config, KEY_RANK)

    /**
     * Kotlin's lazy builds the wrapper once and then returns the same instance, so every caller
     * sees one SmartHandoffTargetAppConfig.
     */
    val targetApp: SmartHandoffTargetAppConfig by lazy {
        val value = readConfigValue(config, KEY_TARGET_APP)
        SmartHandoffTargetAppConfig(value)
    }

    val targetingConfig: SmartHandoffTargetingConfig by lazy {
        val value = readConfigValue(config, KEY_TARGETING)
        SmartHandoffTargetingConfig(value)
    }

    val creativeConfig: SmartHandoffCreativeConfig by lazy {
        val value = readConfigValue(config, KEY_CREATIVE)
        SmartHandoffCreativeConfig(value)
    }

    /**
     * Passes a new empty JSONObject as the fallback, so each lazy section is given a JSONObject to
     * wrap.
     */
    private fun readConfigValue(config: JSONObject, key: String): JSONObject {
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())
    }

    companion object {

        private const val KEY_CREATIVE = "creative"
        private const val KEY_ID = "id"
        private const val KEY_RANK = "rank"
        private const val KEY_TARGETING = "targeting"
        private const val KEY_TARGET_APP = "targetApp"
    }
}
