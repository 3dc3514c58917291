/*
 * Runs caller-supplied blocks and, when the config flag allows, catches any Exception they throw
 * and returns a fallback value instead. Every run overload funnels into the two-argument run. That
 * run either calls the block directly or hands it to runTryCatchBlock. The metric overloads first
 * report a counter through the injected reporter and then return null or the caller's fallback.
 */
package com.amazon.avod.sonarclientsdk.exception

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.google.common.annotations.VisibleForTesting

/**
 * A class wrapper for the Sonar exception handling mechanism.
 */
class SonarExceptionHandler(
    val sonarConfig: SonarConfigInterface,
    private val metricReporter: SonarMetricReporter) {

    /**
     * Read from the config on every access, so a change to the flag affects the next run call
     * without rebuilding the handler.
     */
    val enabled: Boolean
        get() = sonarConfig.isSonarExceptionHandlerEnabled

    /**
     * A plain try/catch block.
     */
    @VisibleForTesting
    internal fun <T: Any?> runTryCatchBlock(tryBlock: () -> T, catchBlock: (Exception) -> T): T {
        return try {
            tryBlock.invoke()
        } catch (exception: Exception) {
            catchBlock.invoke(exception)
        }
    }

    fun <T: Any?> run(tryBlock: () -> T, catchBlock: (Exception) -> T): T {
        // When disabled, an exception from tryBlock propagates unchanged and catchBlock is never
        // invoked.
        return if (!enabled) {
            tryBlock.invoke()
        } else {
            runTryCatchBlock(tryBlock, catchBlock)
        }
    }

    fun <T: Any?> run(tryBlock: () -> T): T? {
        // The fallback is null, so the result type widens to T? even when T itself is non-null.
        return run(tryBlock) {
            null
        }
    }

    fun <T: Any?> run(sonarCounterMetric: SonarCounterMetric, componentMethod: ComponentMethod, tryBlock: () -> T): T? {
        return run(
                tryBlock,
                {
                    // The counter is reported only when the handler is enabled and tryBlock
                    // actually threw.
                    metricReporter.reportCounter(sonarCounterMetric, componentMethod)
                    null
                }
        )
    }

    fun <T: Any?> run(sonarCounterMetric: SonarCounterMetric, componentMethod: ComponentMethod, tryBlock: () -> T, catchBlock: (Exception) -> T ): T {
        return run(
                tryBlock,
                {
                    metricReporter.reportCounter(sonarCounterMetric, componentMethod)
                    catchBlock.invoke(it)
                }
        )
    }
}
