/*
 * Exposes the title and subtitle strings of the app-install success JSON object as Maybe values.
 */
package tv.belsario.config.api.smartHandoff

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHandoffAppInstallSuccessConfig(private val config: JSONObject = JSONObject()) {

    /**
     * Custom getters keep no cache, so each access reads the JSON again.
     */
    val title: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_TITLE)

    val subtitle: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_SUBTITLE)

    companion object {

        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_TITLE = "title"
    }
}
