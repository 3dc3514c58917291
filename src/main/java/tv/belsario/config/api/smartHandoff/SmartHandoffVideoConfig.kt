package tv.belsario.config.api.smartHandoff

import org.json.JSONObject

import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

/**
 * Smart Handoff Video Config
 */
class SmartHandoffVideoConfig
/**
 * Default Constructor.
 * @param config - JSONObject
 */
(
    /**
     * JSONObject containing the video config.
     */
    private val config: JSONObject = JSONObject()
) {
    companion object {

        /**
         * JSONObject Key for Deeplink
         */
        private const val KEY_DEEPLINK = "deeplink"

        /**
         * JSONObject Key for Title
         */
        private const val KEY_TITLE = "title"

        /**
         * JSONObject Key for Image URL
         */
        private const val KEY_IMAGE_URL = "imageUrl"
    }

    // These getters re-read the config on every access, so nothing is cached here. Each key is
    // read independently of the others.
    val deeplink: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_DEEPLINK)

    val title: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_TITLE)

    val imageUrl: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_IMAGE_URL)
}
