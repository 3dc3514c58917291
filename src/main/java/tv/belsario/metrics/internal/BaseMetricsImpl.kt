/*
 * Builds and sends metric events. Each event merges the caller's attributes, client custom
 * attributes, base attributes and optional provider attributes, then passes through
 * post-processing workers before a MetricsRouter sends it. Until initPostConfig supplies a
 * ConfigManager in active mode, log() queues events in savedMetricsModels. initPostConfig loads
 * the provider settings, the router and the default attributes, then replays that queue.
 * customProperties is guarded by this object's monitor and the queue by its own lock;
 * attributeProviders is a concurrent map. enable and disable flip a static flag on
 * MetricsDisableWorker, so they affect every instance.
 */
package tv.belsario.metrics.internal

import android.content.Context
import android.util.Pair

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

import tv.belsario.config.api.ConfigManager
import tv.belsario.metrics.IMetrics
import tv.belsario.metrics.MetricsProperties
import tv.belsario.metrics.BelsarioAttributesProvider
import tv.belsario.metrics.internal.commands.CollectAttributesCommand
import tv.belsario.metrics.internal.config.ProviderAttributesConfig
import tv.belsario.metrics.workers.disable.MetricsDisableWorker
import tv.belsario.metrics.workers.postprocessing.MetricsPostProcessingDirector
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

/*
 * Common functionality for metrics implementations: base and custom
 * attributes, attribute providers and deferred logging of events
 * until the config is available.
 */
abstract class BaseMetricsImpl(
    private val context: Context
) : IMetrics {
    // Properties dependent on [ConfigManager]
    protected var configManager: ConfigManager? = null
    /**
     * Null until initPostConfig creates it from the config; sendMetrics skips sending while it is
     * null.
     */
    var metricsRouter: MetricsRouter? = null

    // Base Attributes - Attributes added to every event
    val baseProperties = JSONObject()

    // Custom Attributes - Attributes set by the client application
    val customProperties = JSONObject()

    /**
     * Concurrent so providers can be added or removed while CollectAttributesCommand reads the
     * map; keyed by provider instance, so adding the same provider again replaces its pattern.
     */
    private val attributeProviders =
        ConcurrentHashMap<BelsarioAttributesProvider, Pattern>()

    /**
     * Holds the built-in defaults until initPostConfig reads config; its enable and timeout decide
     * whether and how long providers are queried.
     */
    private var providerAttributesConfig: ProviderAttributesConfig =
        ProviderAttributesConfig.default()

    /*
     * Model class meant to wrap up all the event specific
     * data that is needed to defer logging of that event
     * until the [configManager] is available.
     */
    private data class SavedEventData(
        val properties: MetricsProperties,
        val bypassAttributeProviders: Boolean
    )

    // Meant to hold onto metrics models to be processed
    private val savedMetricsModels: MutableList<Pair<String, SavedEventData>> = mutableListOf()

    /**
     * Order matters: configManager is set first so shouldLog can turn true, and the provider
     * config, router and default attributes are ready before the queue is replayed. A missing
     * config path yields an empty JSONObject.
     */
    override fun initPostConfig(configManager: ConfigManager) {
        Logger.v(LOG_TAG, "[INIT_POST_CONFIG]")
        this.configManager = configManager

        val providerAttributesJSON =
            configManager.getFeatureJSONObjectConfig(
                CONFIG_METRICS_PROVIDER_ATTRS_REL_PATH,
                JSONObject()
            )

        providerAttributesConfig = ProviderAttributesConfig.fromJson(
            providerAttributesJSON
        )

        metricsRouter = MetricsRouter(configManager)

        populateDefaultProperties(configManager)
        checkAndLogSavedMetrics()
    }

    override fun log(
        event: String,
        attributes: JSONObject,
        bypassAttributeProviders: Boolean
    ) {
        // Wraps the caller's JSONObject so the rest of the pipeline works on MetricsProperties.
        val modifiedAttributes = MetricsProperties()
        modifiedAttributes.append(attributes)
        log(event, modifiedAttributes, bypassAttributeProviders)
    }

    private fun log(
        event: String,
        modifiedAttributes: MetricsProperties,
        bypassAttributeProviders: Boolean
    ) {
        // Events are queued before any merging, so at replay they get the custom attributes and
        // VZB_TIMESTAMP current at replay time, not at the original call.
        if (!shouldLog()) {
            Logger.w(
                LOG_TAG,
                "Metrics is not setup with config, " +
                    "configManager = $configManager " +
                    "is config active? = ${configManager?.isActiveMode}, " +
                    "saving for later"
            )
            addToSavedMetrics(event, modifiedAttributes, bypassAttributeProviders)
            return
        }

        // Uses the same monitor as the @Synchronized addCustomAttributes, so a concurrent add
        // cannot interleave with this read.
        synchronized(this) {
            modifiedAttributes.combine(customProperties)
        }

        // Refreshes the timestamp and timezone in the shared baseProperties just before they are
        // merged into this event.
        populateDynamicProperties()

        modifiedAttributes.combine(baseProperties)

        // Providers are skipped when the caller asks to bypass them or when config disables them.
        if (!bypassAttributeProviders && providerAttributesConfig.enable) {
            CollectAttributesCommand(event, attributeProviders, providerAttributesConfig).apply {
                setTimeout(providerAttributesConfig.timeout)
            }.execute(object : ICommandCallback<JSONObject> {
                override fun onSuccess(result: JSONObject?) {
                    // A null result is treated as no extra attributes.
                    modifiedAttributes.combine(result ?: JSONObject())
                    sendMetrics(event, modifiedAttributes)
                }

                override fun onFailure(error: BelsarioError?) {
                    Logger.e(
                        LOG_TAG,
                        "Failed to collect attributes from providers: ${error?.message}"
                    )
                    // A provider failure or timeout still sends the event, just without provider
                    // attributes.
                    sendMetrics(event, modifiedAttributes)
                }
            })
        } else {
            sendMetrics(event, modifiedAttributes)
        }
    }

    /**
     * A new director is built per event. The event reaches the router only if post-processing
     * succeeds; on failure it is dropped with a warning. A JSONException thrown synchronously by
     * update is logged, and the event is not sent.
     */
    internal fun sendMetrics(event: String, modifiedAttributes: MetricsProperties) {
        val metricsPostProcessingDirector = MetricsPostProcessingDirector(context)

        try {
            metricsPostProcessingDirector.update(
                event,
                modifiedAttributes.properties,
                JSONObject(), object : ICommandCallback<Any> {
                    override fun onSuccess(result: Any?) {
                        metricsRouter?.send(event, modifiedAttributes)
                    }

                    override fun onFailure(error: BelsarioError?) {
                        Logger.w(LOG_TAG, "DROPPING event ${event}")
                    }
                }
            )
        } catch (e: JSONException) {
            Logger.e(
                LOG_TAG, "Exception while post processing through workers", e
            )
        }
    }

    override fun addProvider(
        provider: BelsarioAttributesProvider, eventRegex: String
    ) {
        // An invalid regex throws PatternSyntaxException to the caller, and the provider is not
        // added.
        val eventPattern = Pattern.compile(eventRegex)
        attributeProviders[provider] = eventPattern
    }

    override fun removeProvider(
        provider: BelsarioAttributesProvider
    ) {
        attributeProviders.remove(provider)
    }

    override fun logToUrlWithoutDependencies(
        event: String,
        attributes: JSONObject,
        url: String
    ) {
        // Skips the queue, the config check, every merged attribute and post-processing; the
        // attributes are encoded and sent to the given URL as they are.
        MetricsTransport().encodeAndTransmitData(
            event,
            attributes,
            url,
            null // No callbacks for raw URL transmissions
        )
    }

    /**
     * Each key gets a CUSTOM_ prefix and is upper-cased with Locale.ROOT, so casing doesn't vary
     * with device locale: "userTier" becomes "CUSTOM_USERTIER". An existing key is overwritten,
     * and a failing key is logged without stopping the rest.
     */
    @Synchronized
    override fun addCustomAttributes(attributes: JSONObject) {
        attributes.keys().forEach {
            try {
                customProperties.put(
                    String.format("CUSTOM_%s", it).uppercase(Locale.ROOT), attributes.opt(it)
                )
            } catch (e: Exception) {
                Logger.e(
                    LOG_TAG, "Error prefixing custom attribute keys", e
                )
            }
        }
    }

    /**
     * Keys are stored unchanged, overwriting any earlier value, including those set by
     * populateDefaultProperties.
     */
    override fun addDefaultAttributes(attributes: JSONObject) {
        attributes.keys().forEach {
            try {
                baseProperties.put(it, attributes.opt(it))
            } catch (e: Exception) {
                Logger.e(
                    LOG_TAG, "Error prefixing default attribute keys", e
                )
            }
        }
    }

    // Implemented by subclasses to report their device type
    abstract fun getDeviceType(): String

    /**
     * Runs on every initPostConfig, so APP_ID and distinct_id follow the latest ConfigManager;
     * subclasses may override to add more.
     */
    protected open fun populateDefaultProperties(configManager: ConfigManager) {
        try {
            baseProperties.put(
                MetricsProperties.Key.APP_ID.name, configManager.appID
            )

            baseProperties.put(
                MetricsProperties.Key.distinct_id.name, configManager.deviceID
            )
        } catch (e: JSONException) {
            Logger.e(LOG_TAG, "Error populating default metrics properties: ", e)
        }
    }

    protected open fun populateDynamicProperties() {
        try {
            // Epoch milliseconds taken when the event is processed, not when log() was first
            // called.
            baseProperties.put(
                MetricsProperties.Key.VZB_TIMESTAMP.name, Calendar.getInstance().timeInMillis
            )

            // Stays the empty string if formatting the zone fails, so TIMEZONE is still written.
            var timezone = ""
            try {
                timezone =
                    SimpleDateFormat("ZZZZ").format(Date())
            } catch (e: Exception) {
                Logger.e(LOG_TAG, "Exception while getting time zone", e)
            }

            baseProperties.put(
                MetricsProperties.Key.TIMEZONE.name, timezone
            )
        } catch (e: JSONException) {
            Logger.e(LOG_TAG, "Error populating dynamic metrics properties: ", e)
        }
    }

    /*
     * Used for saving metrics models for deferred logging
     * until the [configManager] is available.
     */
    private fun addToSavedMetrics(
        event: String,
        finalModel: MetricsProperties,
        bypassAttributeProviders: Boolean
    ) {
        // Locked because log() may be called from several threads while config is not yet active.
        synchronized(savedMetricsModels) {
            savedMetricsModels.add(
                Pair(
                    event,
                    SavedEventData(finalModel, bypassAttributeProviders)
                )
            )
        }
    }

    /*
     * Performs the deferred logging on every [initPostConfig].
     */
    private fun checkAndLogSavedMetrics() {
        // If config is still missing or inactive, the queue is left intact for the next
        // initPostConfig.
        if (!shouldLog()) {
            Logger.w(
                LOG_TAG,
                "Metrics is not setup with config, " +
                    "configManager = $configManager " +
                    "is config active? = ${configManager?.isActiveMode} "
            )
            return
        }

        // Taken and cleared in one step so the next initPostConfig does not send these events
        // twice and events saved meanwhile stay queued.
        val savedEvents = synchronized(savedMetricsModels) {
            val copy = savedMetricsModels.toList()
            savedMetricsModels.clear()
            copy
        }
        Logger.v(LOG_TAG, "have saved metrics models? = ${savedEvents.isNotEmpty()}")
        if (savedEvents.isNotEmpty()) {
            // shouldLog() is true here, so each replayed log() sends rather than appending to the
            // saved list.
            for (savedEvent in savedEvents) {
                Logger.v(LOG_TAG, "logging saved event = ${savedEvent.first}")
                log(
                    savedEvent.first,
                    savedEvent.second.properties,
                    savedEvent.second.bypassAttributeProviders
                )
            }
        }
    }

    private fun shouldLog(): Boolean {
        // Both a ConfigManager and active mode are required; either missing sends events to the
        // queue.
        return (configManager != null) && configManager!!.isActiveMode
    }

    /**
     * No-op; the delegate needs nothing before initPostConfig.
     */
    override fun init(isRemote: Boolean, context: Context) {}

    override fun enable() {
        // A static flag, so it switches event handling for all instances at once.
        MetricsDisableWorker.disableAllEvents = false
    }

    override fun disable() {
        MetricsDisableWorker.disableAllEvents = true
    }

    companion object {
        const val LOG_TAG: String = "BaseMetricsImpl"

        const val CONFIG_METRICS_PROVIDER_ATTRS_REL_PATH =
            "metricsParams.providerAttributes"
    }
}
