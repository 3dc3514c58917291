/*
 * Takes global throughput events from the event bus and adds each one to the inherited aggregator,
 * inside the base class's exception-handling wrapper. It is kept separate from the bits-per-second
 * monitor, and each declares its own event class through its companion object.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.GlobalThroughputEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Aggregates [GlobalThroughputEvent].
 */
class GlobalThroughputEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
        exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.GLOBAL_THROUGHPUT_EVENT

    @Subscribe
    fun handleGlobalThroughputEvent(event: GlobalThroughputEvent): Unit? =
        runThroughExceptionHandler {
            aggregator.add(event)
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        /**
         * Exposed to Java as a static method, returning a one-element set.
         */
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf<Class<out SonarEvent>>(GlobalThroughputEvent::class.java)
        }
    }
}
