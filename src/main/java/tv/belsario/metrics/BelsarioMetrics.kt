/*
 * Forwards every metrics call to one delegate, chosen on the first init(): a SenderMetricsImpl
 * when isRemote is true, otherwise a ReceiverMetricsImpl. Later init() calls are only logged.
 * Every other method first checks isInitialized, and before init() it logs a warning and drops the
 * call, so init() must come first. initPostConfig and logToUrlWithoutDependencies hand their work
 * to AsyncManager's background thread. The other calls run on the caller's thread, so whether an
 * event logged before config is sent or held is up to the delegate.
 */
package tv.belsario.metrics

import android.content.Context

import org.json.JSONObject

import tv.belsario.config.api.ConfigManager
import tv.belsario.metrics.internal.ReceiverMetricsImpl
import tv.belsario.metrics.internal.SenderMetricsImpl
import tv.belsario.utils.Async.AsyncManager
import tv.belsario.utils.Logger

class BelsarioMetrics : IMetrics {

    /**
     * Public lateinit, so reading it before init() throws UninitializedPropertyAccessException;
     * the isInitialized guard in every method prevents that.
     */
    lateinit var metricsImpl: IMetrics

    /**
     * Set once metricsImpl is assigned. enable() and disable() also check the
     * lateinit itself.
     */
    @Volatile
    var isInitialized = false

    /**
     * Synchronized so two threads racing through init() create exactly one delegate; the loser
     * sees the flag set and takes the duplicate branch.
     */
    @Synchronized
    override fun init(
        isRemote: Boolean,
        context: Context)
    {
        if (!isInitialized) {
            Logger.i(LOG_TAG, "[INIT]")

            // The choice is fixed for this object's lifetime, because any later init() with a
            // different isRemote is ignored.
            metricsImpl = if (isRemote) {
                 SenderMetricsImpl(context)
            } else {
                ReceiverMetricsImpl(context)
            }
            // Set only after the delegate is assigned; being volatile, a thread that reads true
            // here is also guaranteed to see that assignment, so the unsynchronized methods below
            // can read metricsImpl.
            isInitialized = true
        } else {
            Logger.v(LOG_TAG, "[DUPLICATE_INIT] Metrics is already initialized")
        }
    }

    /**
     * Not synchronized; it relies on the volatile flag alone to know the delegate exists.
     */
    override fun initPostConfig(configManager: ConfigManager) {
        Logger.i(LOG_TAG, "[INIT_POST_CONFIG] isInitialized = $isInitialized")

        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling initPostConfig(configManager: ConfigManager)"
            )
            return
        }

        // Finishes the setup off the calling thread
        AsyncManager.runInBackground { metricsImpl.initPostConfig(configManager) }
    }

    override fun log(event: String, attributes: JSONObject, bypassAttributeProviders: Boolean) {
        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling log()"
            )
            return
        }

        // Runs on the caller's thread, unlike initPostConfig.
        metricsImpl.log(event, attributes, bypassAttributeProviders)
    }

    override fun logToUrlWithoutDependencies(
        event: String,
        attributes: JSONObject,
        url: String
    ) {
        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling logToUrlWithoutDependencies" +
                        "(event: String, attributes: JSONObject, url: String)"
            )
            return
        }

        // The transmission runs off the caller's thread, and this method returns before it
        // finishes.
        AsyncManager.runInBackground { metricsImpl.logToUrlWithoutDependencies(event, attributes, url) }
    }

    override fun addCustomAttributes(attributes: JSONObject) {
        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling addCustomAttributes(attributes: JSONObject)"
            )
            return
        }

        metricsImpl.addCustomAttributes(attributes)
    }

    override fun addDefaultAttributes(attributes: JSONObject) {
        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling addDefaultAttributes(attributes: JSONObject)"
            )
            return
        }

        metricsImpl.addDefaultAttributes(attributes)
    }

    override fun enable() {
        // Checks both the flag and the lateinit.
        if (!isInitialized || !this::metricsImpl.isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling enable()"
            )
            return
        }

        metricsImpl.enable()
    }

    override fun disable() {
        if (!isInitialized || !this::metricsImpl.isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling disable()"
            )
            return
        }

        metricsImpl.disable()
    }

    override fun addProvider(
        provider: BelsarioAttributesProvider,
        eventRegex: String
    ) {
        // The warning text calls this operation registerAttributeProvider.
        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling registerAttributeProvider()"
            )
            return
        }

        metricsImpl.addProvider(provider, eventRegex)
    }

    override fun removeProvider(provider: BelsarioAttributesProvider) {
        if (!isInitialized) {
            Logger.w(
                LOG_TAG,
                "[NOT_INITIALIZED] Call init(isRemote: Boolean, context: Context) " +
                        "before calling deregisterAttributeProvider()"
            )
            return
        }

        // The provider is removed through the delegate only after the same initialization check as
        // addProvider.
        metricsImpl.removeProvider(provider)
    }

    companion object {
        private const val LOG_TAG = "BelsarioMetrics"
    }
}
