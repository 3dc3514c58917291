/*
 * Builds app CPU usage events from an `AppCpuInfo`. The `AppCpuInfo` is created from the metric
 * reporter on the first `generateEvent` and reused on every later call. A reading with a core
 * count of zero makes `generateEvent` throw instead of returning an event, so no event comes out
 * of that poll.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.AppCpuUsageEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.amazon.avod.sonarclientsdk.platform.util.AppCpuInfo
import com.google.common.annotations.VisibleForTesting

/**
 * Generates app CPU usage events from [AppCpuInfo] readings.
 */
public class AppCpuUsageEventGenerator(private val metricReporter: SonarMetricReporter) : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(AppCpuUsageEvent::class.java)
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.CPU_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000

    /**
     * A test can assign this before the first poll. Otherwise `generateEvent` creates it once and
     * keeps it.
     */
    @VisibleForTesting
    internal lateinit var appCpuInfo: AppCpuInfo

    override fun generateEvent(): AppCpuUsageEvent {
        if (!this::appCpuInfo.isInitialized) {
            appCpuInfo = AppCpuInfo(metricReporter)
        }

        val event = AppCpuUsageEvent(appCpuInfo)

        // Filter out invalid readings
        if (event.coreCount == 0) {
            // A plain `Exception` propagates out of `poll` to its caller, so a zero-core reading
            // produces no event.
            throw Exception("Invalid reading, skip aggregating this metric")
        }

        return event
    }
}
