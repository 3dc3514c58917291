package com.amazon.avod.media.events

import com.amazon.avod.media.events.clientapi.BatchConfig
import com.amazon.avod.media.events.clientapi.BootstrapConfig
import com.amazon.avod.media.events.clientapi.EventConfig
import com.amazon.avod.media.events.clientapi.RetryConfig
import com.amazon.avod.media.events.model.MediaEvent
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.Preconditions2
import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponse
import com.amazon.pvtelemetryclientsdkjava.config.EventConfigResponse
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponse
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryReporter
import com.amazon.pvtelemetryclientsdkjava.network.TelemetryBootstrapResponse
import com.google.common.annotations.VisibleForTesting
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Bridges the telemetry SDK's bootstrap response with legacy callback interfaces.
 *
 * It acts as an adapter to translate bootstrap events from the SDK's TelemetryReporter
 * into the BootstrapCallback interface expected by existing code.
 */
open class TelemetryBootstrapBridge(
    telemetryReporter: TelemetryReporter?,
    executor: ScheduledExecutorService?
) {
    companion object {
        private const val TAG = "TelemetryBootstrapBridge"
        
        // Default values for bootstrap
        private const val DEFAULT_BOOTSTRAP_WAIT_SECONDS = 30L
        private const val DEFAULT_BATCH_DEPTH = 300
        private const val DEFAULT_BATCH_PERIOD_MS = 60000L
        private const val DEFAULT_RETRY_JITTER_MS = 100
        private const val DEFAULT_RETRY_MAX_MS = 60000
        private const val DEFAULT_RETRY_MODIFIER = 2
    }

    /**
     * Nullable parameters are checked at construction, so a null here throws
     * IllegalArgumentException before any bootstrap work starts.
     */
    private val telemetryReporter: TelemetryReporter =
        requireNotNull(telemetryReporter) { "telemetryReporter must not be null" }
    private val executor: ScheduledExecutorService =
        requireNotNull(executor) { "executor must not be null" }
    private val bootstrapHandled = AtomicBoolean(false)
    private val callbacks = CopyOnWriteArrayList<BootstrapCallback>()
    /**
     * Concurrent readers may each convert the response and store it, and the last write wins.
     * Volatile makes the stored reference visible across executor threads.
     */
    @Volatile private var cachedConfig: BootstrapConfig? = null

    /**
     * Waits on the executor for the SDK bootstrap to finish and notifies
     * registered callbacks of the outcome.
     */
    fun initialize() {
        // Even when bootstrap has already finished, handling runs on the executor, so callbacks
        // never run on the caller's thread.
        if (telemetryReporter.isBootstrapComplete()) {
            // Bootstrap already complete
            executor.execute { handleBootstrapComplete() }
        } else {
            // Start bootstrap waiting
            executor.execute {
                try {
                    // This blocks one executor thread for up to DEFAULT_BOOTSTRAP_WAIT_SECONDS (30
                    // s).
                    telemetryReporter.waitForBootstrap()
                        .get(DEFAULT_BOOTSTRAP_WAIT_SECONDS, TimeUnit.SECONDS)
                    handleBootstrapComplete()
                } catch (e: TimeoutException) {
                    PlayerDLog.errorf("Bootstrap timeout after $DEFAULT_BOOTSTRAP_WAIT_SECONDS seconds");
                    handleBootstrapFailure(e)
                } catch (e: Exception) {
                    PlayerDLog.errorf("Bootstrap failed: %s", e.message);
                    handleBootstrapFailure(e)
                }
            }
        }
    }
    
    /**
     * Registers a callback to receive bootstrap completion notification.
     * If bootstrap has already been handled, the callback is notified asynchronously.
     * 
     * @param callback The callback to register
     */
    fun registerCallback(callback: BootstrapCallback) {
        callbacks.add(callback)
        
        // If bootstrap already handled, notify this callback now
        if (bootstrapHandled.get()) {
            // Adding before reading the flag means a callback is notified at least once. Either
            // the notifyCallbacks snapshot includes it, or the flag is already true here. A late
            // registrant never gets the original error. If no response is available, it receives a
            // new generic exception.
            executor.execute { notifyCallback(callback) }
        }
    }
    
    /**
     * Checks if bootstrap has been completed.
     * 
     * @return true if bootstrap completed successfully
     */
    fun isBootstrapComplete(): Boolean {
        // This reflects the SDK state, not bootstrapHandled. It can be true before callbacks have
        // been notified.
        return telemetryReporter.isBootstrapComplete()
    }
    
    /**
     * Gets the bootstrap configuration if available.
     * 
     * @return BootstrapConfig or null if not yet available
     */
    private fun getBootstrapConfig(): BootstrapConfig? {
        // Return cached config if available
        cachedConfig?.let { return it }

        // Try to get from SDK
        val sdkResponse = telemetryReporter.getBootstrapResponse()
        if (sdkResponse == null) return null
        
        // Cache and return converted config
        cachedConfig = convertToBootstrapConfig(sdkResponse)
        return cachedConfig
    }
    
    /**
     * Returns the list of registered callbacks.
     */
    @VisibleForTesting
    fun getRegisteredCallbacks(): List<BootstrapCallback> = callbacks.toList()
    
    /**
     * Handles successful bootstrap completion.
     */
    private fun handleBootstrapComplete() {
        // Only the first call past this point notifies. A failure also sets the flag, so a
        // completion that arrives after a failure is ignored here.
        if (!bootstrapHandled.compareAndSet(false, true)) {
            return // Already handled
        }
        
        val sdkResponse = telemetryReporter.getBootstrapResponse()
        if (sdkResponse == null) {
            // A completed SDK bootstrap with no response is reported as a failure, not as success
            // with defaults.
            handleBootstrapFailure(Exception("Bootstrap response is null"))
            return
        }
        
        try {
            val config = convertToBootstrapConfig(sdkResponse)
            notifyCallbacks(config, null)
        } catch (e: Exception) {
            handleBootstrapFailure(e)
        }
    }
    
    /**
     * Handles bootstrap failure.
     */
    private fun handleBootstrapFailure(error: Exception) {
        // The flag is already true when called from handleBootstrapComplete. Setting it here
        // covers the timeout and exception paths in initialize, so callbacks registered later are
        // still notified.
        bootstrapHandled.set(true) // Later completions are ignored
        notifyCallbacks(null, error)
    }
    
    /**
     * Notifies all registered callbacks of bootstrap completion or failure.
     */
    private fun notifyCallbacks(config: BootstrapConfig?, error: Exception?) {
        callbacks.forEach { callback ->
            notifyCallback(callback, config, error)
        }
    }
    
    /**
     * Notifies a single callback with the current bootstrap state.
     */
    private fun notifyCallback(callback: BootstrapCallback) {
        val config = getBootstrapConfig()
        if (config != null) {
            notifyCallback(callback, config, null)
        } else {
            notifyCallback(callback, null, Exception("Bootstrap config not available"))
        }
    }
    
    /**
     * Notifies a single callback with the specified config or error.
     */
    private fun notifyCallback(
        callback: BootstrapCallback,
        config: BootstrapConfig?,
        error: Exception?
    ) {
        // The loop in notifyCallbacks only enqueues tasks, so a callback that throws cannot stop
        // the remaining callbacks from being scheduled.
        executor.execute {
            if (config != null) {
                callback.onBootstrapComplete(config)
            } else {
                callback.onBootstrapFailed(error)
            }
        }
    }
    
    /**
     * Converts SDK BootstrapResponse to BootstrapConfig used by callback interface.
     */
    private fun convertToBootstrapConfig(sdkResponse: TelemetryBootstrapResponse): BootstrapConfig {
        // Extract app instance ID
        val appInstanceId = sdkResponse.getAppInstanceId()
        
        // Convert batch config
        val batchConfig = convertBatchConfig(sdkResponse.getBatching())
        
        // Convert retry config
        val retryConfig = convertRetryConfig(sdkResponse.getRetry())
        
        // Convert event config
        val eventConfig = convertEventConfig(sdkResponse.getEventConfig())
        
        // A missing section falls back to defaults, e.g. batching of 300 events or 60000 ms (60
        // s). Retry falls back to 100 ms jitter, a 60000 ms cap and modifier 2. Missing event
        // config becomes an empty map.
        return BootstrapConfig.Builder()
            .appInstanceId(appInstanceId)
            .batching(batchConfig ?: BatchConfig.Builder()
                .depth(DEFAULT_BATCH_DEPTH)
                .period(DEFAULT_BATCH_PERIOD_MS).build())
            .retry(retryConfig ?: RetryConfig.Builder()
                .jitter(DEFAULT_RETRY_JITTER_MS)
                .max(DEFAULT_RETRY_MAX_MS)
                .modifier(DEFAULT_RETRY_MODIFIER)
                .build())
            .events(eventConfig)
            .build()
    }
    
    /**
     * Converts SDK batching settings to internal BatchConfig.
     */
    private fun convertBatchConfig(sdkBatch: BatchingSettingsResponse?): BatchConfig? {
        // Returning null lets convertToBootstrapConfig substitute the batching defaults.
        if (sdkBatch == null) return null
        
        return BatchConfig.Builder()
            .depth(sdkBatch.getDepth())
            .period(sdkBatch.getPeriod())
            .build()
    }
    
    /**
     * Converts SDK retry settings to internal RetryConfig.
     */
    private fun convertRetryConfig(sdkRetry: RetrySettingsResponse?): RetryConfig? {
        // Returning null lets convertToBootstrapConfig substitute the retry defaults.
        if (sdkRetry == null) return null
        
        return RetryConfig.Builder()
            .jitter(sdkRetry.getJitter().toInt())
            .max(sdkRetry.getMax().toInt())
            .modifier(sdkRetry.getModifier().toInt())
            .build()
    }
    
    /**
     * Converts SDK event config map to internal format.
     */
    private fun convertEventConfig(sdkEventConfig: Map<String, EventConfigResponse>?): Map<MediaEvent.MediaEventType, EventConfig> {
        // A null map is not a failure; every event type is simply left unconfigured.
        if (sdkEventConfig == null) return emptyMap()
        
        // Unknown type names and out-of-range periods drop only that entry. The rest of the map is
        // still converted.
        return sdkEventConfig.mapNotNull { (typeStr, config) ->
            // Try to parse the event type string
            val eventType = try {
                MediaEvent.MediaEventType.valueOf(typeStr)
            } catch (e: IllegalArgumentException) {
                // Report problem for unknown event types
                Preconditions2.checkStateWeakly(false, 
                    "Unknown event type in bootstrap response: %s. This will cause data loss.", 
                    typeStr)
                PlayerDLog.warnf("Unknown event type in bootstrap: %s", typeStr);
                return@mapNotNull null
            }

            val period = try {
                // Periods outside the Int range throw instead of being truncated. For example,
                // 3_000_000_000 ms is dropped rather than wrapping to a negative value.
                val value: Int = Math.toIntExact(config.getPeriod())
                value
            } catch (e: ArithmeticException) {
                Preconditions2.checkStateWeakly(false, 
                    "Invalid period value for event type %s: %d. This will cause data loss.", 
                    typeStr, config.getPeriod())
                PlayerDLog.warnf("Invalid period value for event type %s: %d", typeStr, config.getPeriod());
                return@mapNotNull null
            }

            eventType to EventConfig.Builder()
                .period(period)
                .forceDispatch(config.getForceDispatch())
                .enable(config.getEnabled())
                .build()
        }.toMap()
    }
    
    /**
     * Callback interface for bootstrap completion.
     */
    interface BootstrapCallback {
        /**
         * Called when bootstrap completes successfully.
         * 
         * @param config The bootstrap configuration
         */
        fun onBootstrapComplete(config: BootstrapConfig)
        
        /**
         * Called when bootstrap fails.
         * 
         * @param error The error that caused bootstrap to fail
         */
        fun onBootstrapFailed(error: Exception?)
    }
}
