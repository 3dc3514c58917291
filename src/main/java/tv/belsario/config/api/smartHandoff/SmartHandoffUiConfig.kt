package tv.belsario.config.api.smartHandoff

import org.json.JSONObject

import tv.belsario.config.controller.JSONReadHelper

/**
 * Wraps the whole smart-handoff UI config. With the default empty JSONObject, both the card and
 * flow configs are built from empty objects.
 */
class SmartHandoffUiConfig
/**
 * Constructor for SmartHandoffUIConfig
 * @param config - JSONObject
 */
(
    /**
     * JSONObject containing SmartHandoffUiConfig.
     */
    private val config: JSONObject = JSONObject()
) {
    companion object {
        /**
         * JSONKey for Card
         */
        private const val KEY_CARD = "card"

        /**
         * JSONKey for Flow
         */
        private const val KEY_FLOW = "flow"
    }

    /**
     * Lazy init of SmartHandoffCard object
     */
    val cardConfig: SmartHandoffCardConfig by lazy {
        // Built once on first access and then cached, so later reads return the same instance.
        SmartHandoffCardConfig(readConfigValue(config, KEY_CARD))
    }

    /**
     * Lazy init of SmartHandoffFlow object
     */
    val flowConfig: SmartHandoffFlowConfig by lazy {
        SmartHandoffFlowConfig(readConfigValue(config, KEY_FLOW))
    }

    /**
     * Reads a JSONObject value in the config, if not found, it return an empty JSONObject
     * @param config JSONObject
     */
    private fun readConfigValue(config: JSONObject, key: String): JSONObject {
        // The argument is never null here, so the sub-config constructors never receive null.
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject()) as JSONObject
    }
}
