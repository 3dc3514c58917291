/*
 * Exposes typed, read-only fields of a smart-help reset JSON object. Each getter re-reads its key
 * from the wrapped config through JSONReadHelper on every access, so nothing is cached and each
 * result comes back as a Maybe.
 */
package tv.belsario.config.api.ui.flows

import org.json.JSONObject

import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class SmartHelpResetConfig(private val config: JSONObject) {
    companion object {
        /**
         * config key for startTime
         */
        private const val KEY_START_TIME = "startTime"

        /**
         * config key for endTime
         */
        private const val KEY_END_TIME = "endTime"

        /**
         * config key for forceSubflow
         */
        private const val KEY_FORCE_SUBFLOW = "forceSubflow"

        /**
         * config key for storeSuccessOn
         */
        private const val KEY_STORE_SUCCESS_ON = "storeSuccessOn"
    }

    /**
     * Both time bounds are read with readLong, so they arrive as Maybe<Long>, not strings.
     */
    val startTime: Maybe<Long>
        get() = JSONReadHelper.readLong(config, KEY_START_TIME)

    val endTime: Maybe<Long>
        get() = JSONReadHelper.readLong(config, KEY_END_TIME)

    /**
     * forceSubflow and storeSuccessOn are returned as raw strings, uninterpreted here.
     */
    val forceSubflow: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_FORCE_SUBFLOW)

    val storeSuccessOn: Maybe<String>
        get() = JSONReadHelper.readString(config, KEY_STORE_SUCCESS_ON)
}
