/*
 * Collects device-wide CPU usage samples into the aggregator inherited from SonarEventMonitorBase.
 * The companion declares CPUUsageEvent as the only event class handled, and the subscriber passes
 * each such event, run through the base class's exception handling, to that aggregator.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.CPUUsageEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Class which monitors the Device CPU Usage with the Sonar Event Polling Framework.
 *
 */
internal class CPUUsageEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * ComponentMethod this monitor supplies to the base class under pollingFailureMetric.
     */
    override var pollingFailureMetric = ComponentMethod.CPU_EVENT

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(CPUUsageEvent::class.java)
        }
    }

    /**
     * Guava EventBus calls this once for each CPUUsageEvent, or subtype, posted to a bus this
     * object is registered with.
     */
    @Subscribe
    fun handleCPUUsageEvent(event: CPUUsageEvent) = runThroughExceptionHandler {
        aggregator.add(event)
    }
}
