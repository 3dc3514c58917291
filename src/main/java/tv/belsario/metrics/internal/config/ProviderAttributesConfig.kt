/*
 * Holds whether provider attributes are enabled and the per-provider fetch timeout that
 * CollectAttributesCommand applies. The values are read from JSON with defaults of enabled and
 * 60000. default() returns the same defaults for use when no config is parsed.
 */
package tv.belsario.metrics.internal.config

import org.json.JSONException
import org.json.JSONObject

import tv.belsario.utils.Logger

data class ProviderAttributesConfig(val enable: Boolean, val timeout: Long) {

    companion object {
        private const val DEFAULT_ENABLE = true
        private const val DEFAULT_TIMEOUT = 60000L

        fun fromJson(jsonObject: JSONObject): ProviderAttributesConfig {
            // The opt getters fall back per field, so {"timeout":5000} gives enable true and
            // timeout 5000.
            return try {
                ProviderAttributesConfig(
                    jsonObject.optBoolean("enable", DEFAULT_ENABLE),
                    jsonObject.optLong("timeout", DEFAULT_TIMEOUT)
                )
            } catch (e: JSONException) {
                Logger.e(
                    "BaseMetricsImpl",
                    "Error parsing provider attributes config, falling back to defaults ",
                    e
                )
                default()
            }
        }

        fun default(): ProviderAttributesConfig {
            return ProviderAttributesConfig(DEFAULT_ENABLE, DEFAULT_TIMEOUT)
        }
    }
}
