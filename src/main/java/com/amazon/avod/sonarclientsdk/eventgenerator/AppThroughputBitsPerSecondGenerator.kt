/*
 * Builds an app throughput event from the context's application bandwidth stats each time
 * `generateEvent` is called. Missing stats give a zero-valued event instead of an error.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.event.AppThroughputBitsPerSecondEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod

public class AppThroughputBitsPerSecondGenerator(val sonarContext: SonarInternalContext) : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(AppThroughputBitsPerSecondEvent::class.java)
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.APPLICATION_THROUGHPUT_BPS_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000

    /**
     * Stats are read fresh from the context on every poll. If they are null, the result is
     * `AppThroughputBitsPerSecondEvent(0)`; otherwise the factory builds the event from them.
     */
    override fun generateEvent(): AppThroughputBitsPerSecondEvent =
        sonarContext.applicationBandwidthStats
            ?.let { AppThroughputBitsPerSecondEvent.Factory.createEvent(it) }
                ?: AppThroughputBitsPerSecondEvent(0)
}
