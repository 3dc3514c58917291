package com.amazon.avod.media.framework.executors

import com.amazon.avod.media.downloadservice.PriorityTier
import com.amazon.avod.media.downloadservice.internal.DownloadServiceConfig
import java.util.concurrent.Callable
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Serves as a proxy in front of the [primaryScheduler] and [secondaryScheduler]. The [secondaryScheduler] may be 'null';
 * scheduling through this class falls back to the [primaryScheduler] in that case.
 */
open class TimeoutScheduledExecutorManager constructor(
        config: DownloadServiceConfig
) {
    private val timeoutScheduledExecutorFactory = TimeoutScheduledExecutorFactory(config)
    private val primaryScheduler = timeoutScheduledExecutorFactory.newPrimaryTimeoutScheduledExecutor()
    /**
     * Null when pools are not split by priority; schedule then sends SECONDARY work to the primary
     * pool.
     */
    private val secondaryScheduler = timeoutScheduledExecutorFactory.newSecondaryTimeoutScheduledExecutor()

    /**
     * Java callers also get an overload without priority, which always schedules on the primary
     * pool.
     */
    @JvmOverloads
    open fun <V> schedule(callable: Callable<V>, delay: Long, unit: TimeUnit, priority: PriorityTier? = null): ScheduledFuture<V> {
        // Null, PRIMARY and any other tier go to the primary pool; only SECONDARY can reach the
        // secondary one.
        return when (priority) {
            PriorityTier.SECONDARY -> {
                val secondaryScheduler = this.secondaryScheduler
                if (secondaryScheduler == null) {
                    primaryScheduler.schedule(callable, delay, unit)
                } else {
                    secondaryScheduler.schedule(callable, delay, unit)
                }
            }
            else -> primaryScheduler.schedule(callable, delay, unit)
        }
    }
}
