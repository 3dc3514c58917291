/*
 * Builds a global throughput event from the context's global bandwidth stats on every
 * `generateEvent`. If the stats are missing, it falls back to a zero-valued event.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.event.GlobalThroughputBitsPerSecondEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod

public class GlobalThroughputBitsPerSecondGenerator(val sonarContext: SonarInternalContext) : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(GlobalThroughputBitsPerSecondEvent::class.java)
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.GLOBAL_THROUGHPUT_BPS_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000

    /**
     * The stats are read from the context each time. A null value gives
     * `GlobalThroughputBitsPerSecondEvent(0)`; otherwise the factory creates the event from them.
     */
    override fun generateEvent(): GlobalThroughputBitsPerSecondEvent =
        sonarContext.globalBandwidthStats
                ?.let { GlobalThroughputBitsPerSecondEvent.Factory.createEvent(it) }
                    ?: GlobalThroughputBitsPerSecondEvent(0)
}
