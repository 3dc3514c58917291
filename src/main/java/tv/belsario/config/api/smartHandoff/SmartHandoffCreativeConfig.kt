/*
 * Reads the creative section of a campaign. The image URL, title and subtitle are read from the
 * JSON on every access, while the "video" object is wrapped in a SmartHandoffVideoConfig that is
 * built once and reused.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffCreativeConfig(private val config: JSONObject = JSONObject()) {

    /**
     * The first access does the JSON lookup, and every later access returns the cached instance.
     */
    val videoConfig: SmartHandoffVideoConfig by lazy {
        val value = readConfigValue(config, KEY_VIDEO)
        SmartHandoffVideoConfig(value)
    }

    val imageUrl: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_IMAGE_URL)

    val title: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_TITLE)

    val subtitle: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_SUBTITLE)

    /**
     * Supplies a new empty JSONObject as the fallback for the "video" lookup.
     */
    private fun readConfigValue(config: JSONObject, key: String): JSONObject {
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(JSONObject())
    }

    companion object {

        private const val KEY_IMAGE_URL = "imageUrl"
        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_TITLE = "title"
        private const val KEY_VIDEO = "video"
    }
}
