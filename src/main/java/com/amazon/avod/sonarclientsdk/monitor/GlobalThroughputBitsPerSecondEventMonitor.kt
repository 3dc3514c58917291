/*
 * Takes global throughput events measured in bits per second from the event bus and adds each one
 * to the inherited aggregator, inside the base class's exception-handling wrapper. The companion
 * object reports that event class as the only one this monitor processes.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.GlobalThroughputBitsPerSecondEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Aggregates [GlobalThroughputBitsPerSecondEvent].
 */
class GlobalThroughputBitsPerSecondEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
        exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Each monitor supplies its own ComponentMethod constant here, overriding the base class's
     * property.
     */
    override var pollingFailureMetric: ComponentMethod = ComponentMethod.GLOBAL_THROUGHPUT_BPS_EVENT

    @Subscribe
    fun handleGlobalThroughputBitsPerSecondEvent(event: GlobalThroughputBitsPerSecondEvent): Unit? =
        runThroughExceptionHandler {
            aggregator.add(event)
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf<Class<out SonarEvent>>(GlobalThroughputBitsPerSecondEvent::class.java)
        }
    }
}
