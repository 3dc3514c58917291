package com.amazon.avod.media.framework.executors

import com.amazon.avod.media.downloadservice.internal.DownloadServiceConfig

/**
 * A factory for producing instances of [TimeoutScheduledExecutor] for use by the download service.
 */
class TimeoutScheduledExecutorFactory(
        val config: DownloadServiceConfig,
        private val shouldSeparateThreadPoolsByPriority: Boolean = config.isImprovedPrioritizingDownloadServiceEnabled,
        private val primaryThreads: Int = config.primaryDownloadServiceThreadPoolSize,
        private val secondaryThreads: Int = config.secondaryDownloadServiceThreadPoolSize,
        private val threadPoolCoreThreadKeepAliveTimeMs: Long = config.downloadServiceThreadPoolCoreThreadKeepAliveTime.totalMilliseconds,
        private val timeoutSweepCadenceMs: Long = config.downloadServiceTimeoutSweepCadence.totalMilliseconds
) {

    /**
     * If 'shouldSeparateThreadPoolsByPriority' is true, this method will return a thread pool executor for the primary tier.
     * Otherwise, this method will return the common thread pool executor used for all download service calls.
     */
    fun newPrimaryTimeoutScheduledExecutor(): TimeoutScheduledExecutor = TimeoutScheduledExecutor(
            if (shouldSeparateThreadPoolsByPriority) PRIMARY_FULLY_QUALIFIED_NAME else DOWNLOAD_SERVICE_NAME,
            primaryThreads,
            threadPoolCoreThreadKeepAliveTimeMs,
            timeoutSweepCadenceMs
    )

    /**
     * If 'shouldSeparateThreadPoolsByPriority' is true, this method will return a thread pool executor for the secondary tier.
     * Otherwise, this method will return null.
     */
    fun newSecondaryTimeoutScheduledExecutor(): TimeoutScheduledExecutor? =
            if (shouldSeparateThreadPoolsByPriority) {
                // Uses the same keep-alive and sweep cadence as the primary pool; only the thread
                // count differs, taken from secondaryThreads.
                TimeoutScheduledExecutor(SECONDARY_FULLY_QUALIFIED_NAME, secondaryThreads, threadPoolCoreThreadKeepAliveTimeMs, timeoutSweepCadenceMs)
            } else {
                // Null means there is no separate secondary pool, so the primary executor, named
                // plainly "DLService", serves every tier.
                null
            }

    private companion object {
        const val DOWNLOAD_SERVICE_NAME = "DLService"
        const val PRIMARY_SUFFIX = "Primary"
        const val SECONDARY_SUFFIX = "Secondary"
        /**
         * These combine to "DLServicePrimary" and "DLServiceSecondary", so each tier gets its own
         * name when pools are split.
         */
        const val PRIMARY_FULLY_QUALIFIED_NAME = DOWNLOAD_SERVICE_NAME + PRIMARY_SUFFIX
        const val SECONDARY_FULLY_QUALIFIED_NAME = DOWNLOAD_SERVICE_NAME + SECONDARY_SUFFIX
    }
}
