/*
 * Routes one metrics event to up to two URLs read from configManager.metricsConfig, checking each
 * destination's regex filter against the event name before handing the properties to
 * MetricsTransport. The two-argument send drives the flow: it sends to the first destination, adds
 * the token to the same properties object, then sends to the second destination. The four-argument
 * overload checks the URL, matches the filter and sanitizes the properties. Every config getter
 * falls back to an empty string when the config or field is null or throws, and the three filter
 * getters turn empty into ".*" so an unset filter lets every event through.
 */
package tv.belsario.metrics.internal

import android.text.TextUtils
import java.util.regex.Pattern
import tv.belsario.config.api.ConfigManager
import tv.belsario.metrics.MetricsProperties
import tv.belsario.utils.Logger

/**
 * Sends each event to two destinations, the Belsario URL and then the Mixpanel URL, and each has its
 * own event filter. Config is read again on every property access, so config changes apply to the
 * next event.
 */
open class MetricsRouter(
    private val configManager: ConfigManager,
    private val metricsTransport: MetricsTransport
) {
    /**
     * Builds its own MetricsTransport; the primary constructor lets another transport be passed in
     * instead.
     */
    constructor(configManager: ConfigManager) : this(configManager, MetricsTransport())

    private val belsarioURL: String
        get() {
            var belsarioURL = ""
            try {
                val metricsConfig = configManager.metricsConfig
                metricsConfig?.let {
                    belsarioURL = it.belsarioURL ?: ""
                }
            } catch (ex: Exception) {
                Logger.e(LOG_TAG, "Exception thrown when getting belsario URL", ex)
            }

            // An empty result makes the four-argument send skip this destination entirely, because
            // it requires a non-empty URL.
            return belsarioURL
        }

    private val belsarioFilter: String
        get() {
            var belsarioFilter = ""
            try {
                val metricsConfig = configManager.metricsConfig
                metricsConfig?.let {
                    belsarioFilter = metricsConfig.belsarioFilter ?: ""
                }
            } catch (ex: Exception) {
                Logger.e(LOG_TAG, "Exception thrown when getting belsario filter", ex)
            }

            // ".*" is found in any event name, even an empty one, so a missing filter never blocks
            // an event.
            if (TextUtils.isEmpty(belsarioFilter)) belsarioFilter = ".*"

            return belsarioFilter
        }

    private val mixpanelURL: String
        get() {
            var mixpanelURL = ""
            try {
                val metricsConfig = configManager.metricsConfig
                metricsConfig?.let {
                    mixpanelURL = it.mixpanelURL ?: ""
                }
            } catch (ex: Exception) {
                Logger.e(LOG_TAG, "Exception thrown when getting Mixpanel URL", ex)
            }

            return mixpanelURL
        }

    private val mixpanelToken: String
        get() {
            var mixpanelToken = ""
            try {
                val metricsConfig = configManager.metricsConfig
                metricsConfig?.let {
                    mixpanelToken = it.mixpanelToken ?: ""
                }
            } catch (ex: Exception) {
                Logger.e(LOG_TAG, "Exception thrown when getting Mixpanel token", ex)
            }

            // The caller passes whatever this returns to properties.put, an empty string included.
            return mixpanelToken
        }

    private val mixpanelFilter: String
        get() {
            var mixpanelFilter = ""
            try {
                val metricsConfig = configManager.metricsConfig
                metricsConfig?.let {
                    mixpanelFilter = metricsConfig.mixpanelFilter ?: ""
                }
            } catch (ex: Exception) {
                Logger.e(LOG_TAG, "Exception thrown when getting Mixpanel filter", ex)
            }

            if (TextUtils.isEmpty(mixpanelFilter)) mixpanelFilter = ".*"

            return mixpanelFilter
        }

    private val attributeFilter: String
        get() {
            var attributeFilter = ""
            try {
                val metricsConfig = configManager.metricsConfig
                metricsConfig?.let {
                    attributeFilter = metricsConfig.attributeFilter ?: ""
                }
            } catch (ex: Exception) {
                Logger.e(LOG_TAG, "Exception thrown when getting attribute filter", ex)
            }

            // Same empty-to-".*" fallback as the event filters; the result is handed to
            // sanitizeProperties on every send that passes the URL and filter checks.
            if (TextUtils.isEmpty(attributeFilter)) attributeFilter = ".*"

            return attributeFilter
        }


    /**
     * Order matters here. The token is added only after the Belsario send, so only the Mixpanel
     * request carries it. The caller's properties object is changed in place and keeps the token
     * afterwards, even when the Mixpanel URL is empty.
     */
    fun send(event: String, properties: MetricsProperties) {

        // sanitizeProperties works on the caller's object, so when both destinations send, the
        // second send sanitizes an object that was already sanitized once.
        send(event, properties, belsarioURL, belsarioFilter)

        // add token to the properties
        properties.put(MetricsProperties.Key.token, mixpanelToken)

        // send to Mixpanel
        send(event, properties, mixpanelURL, mixpanelFilter)

    }

    /**
     * Does nothing, not even sanitizing, unless the URL is non-empty and shouldLog matches.
     * Otherwise it sanitizes the properties in place and transmits with a null callback, so the
     * outcome of the request is not reported back.
     */
    fun send(event: String, properties: MetricsProperties, url: String, filter: String) {
        if (!TextUtils.isEmpty(url) && shouldLog(event, filter)) {
            properties.sanitizeProperties(attributeFilter)

            metricsTransport.encodeAndTransmitData(event, properties.properties, url, null)
        }
    }


    /**
     * Uses find() rather than matches(), so the filter only has to occur somewhere in the event
     * name. For example, filter "play" with CASE_INSENSITIVE accepts "VideoPlayStarted", while
     * "^play$" would accept only the exact name. A filter that fails to compile is logged and
     * counted as a match, so the event is sent. The pattern is compiled again on every call.
     */
    fun shouldLog(event: String, filter: String): Boolean {
        try {
            val pattern =
                Pattern.compile(filter, Pattern.CASE_INSENSITIVE)
            val match = pattern.matcher(event)
            return match.find()
        } catch (ex: Exception) {
            Logger.e(LOG_TAG, "Exception thrown when checking event filter: ", ex)
            return true
        }
    }

    companion object {

        private const val LOG_TAG = "MetricsRouter"
    }
}
