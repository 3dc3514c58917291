/*
 * Top-level smart handoff configuration. It reads the "enable" flag from the JSON on each access
 * and lazily builds the UI config and the list of campaign configs. The campaign list is parsed
 * once, on first access, and then kept.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONArray
import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffConfig(private val config: JSONObject = JSONObject()) {

    val isEnabled: Maybe<Boolean>
        get() = JSONReadHelper.readBoolean(config, KEY_ENABLE)

    val uiConfig: SmartHandoffUiConfig by lazy {
        val value = readConfigValue(config, KEY_UI_CONFIG)
        SmartHandoffUiConfig(value)
    }

    val campaignConfigs: List<SmartHandoffCampaignConfig> by lazy {
        readCampaignConfigs()
    }

    private fun readConfigValue(config: JSONObject, key: String): JSONObject {
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())
    }

    private fun readCampaignConfigs(): List<SmartHandoffCampaignConfig> {
        val list = mutableListOf<SmartHandoffCampaignConfig>()

        // With no "campaigns" key, the loop is skipped and an empty list is returned.
        if (config.has(KEY_CAMPAIGNS)) {
            try {
                val value = JSONReadHelper.readJSONArray(config, KEY_CAMPAIGNS)
                    .getValueOrDefault(JSONArray())
                val size = value.length()
                // Entries are added in array order. getJSONObject throws for an element that is
                // not an object, and the catch below swallows it, so the list keeps only the
                // campaigns added before the failure: [obj, 5, obj] yields just the first one.
                for (i in 0 until size) {
                    val campaignJson = value.getJSONObject(i)
                    list.add(SmartHandoffCampaignConfig(campaignJson))
                }
            } catch (ignored: Exception) {
            }

        }

        return list
    }

    companion object {

        private const val KEY_CAMPAIGNS = "campaigns"
        private const val KEY_ENABLE = "enable"
        private const val KEY_UI_CONFIG = "uiConfig"
    }
}
