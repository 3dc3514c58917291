/*
 * Collects application download throughput samples, in bits per second, into the aggregator
 * inherited from SonarEventMonitorBase. The companion declares AppThroughputBitsPerSecondEvent as
 * the only event class handled, and the subscriber passes each such event, run through the base
 * class's exception handling, to that aggregator.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.AppThroughputBitsPerSecondEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Class which monitors the Application network (download) throughput in bits per second with the Sonar Event Polling
 * Framework.
 *
 */
internal class AppThroughputBitsPerSecondEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * ComponentMethod this monitor supplies to the base class under pollingFailureMetric.
     */
    override var pollingFailureMetric = ComponentMethod.APPLICATION_THROUGHPUT_BPS_EVENT

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            // A one-element set, so this monitor reports AppThroughputBitsPerSecondEvent as its
            // only processed event class.
            return setOf(AppThroughputBitsPerSecondEvent::class.java)
        }
    }

    /**
     * Guava EventBus calls this once for each matching event posted to a bus this object is
     * registered with.
     */
    @Subscribe
    fun handleAppThroughputBitsPerSecondEvent(event: AppThroughputBitsPerSecondEvent) = runThroughExceptionHandler {
        aggregator.add(event)
    }
}
