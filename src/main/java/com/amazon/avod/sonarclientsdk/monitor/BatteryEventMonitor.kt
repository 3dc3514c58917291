/*
 * Collects battery usage samples into the aggregator inherited from SonarEventMonitorBase. The
 * companion declares BatteryEvent as the only event class handled, and the subscriber passes each
 * such event, run through the base class's exception handling, to that aggregator.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.BatteryEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/** Class which monitors the Battery Usage with the Sonar Event Polling Framework. */
internal class BatteryEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * ComponentMethod this monitor supplies to the base class under pollingFailureMetric.
     */
    override var pollingFailureMetric = ComponentMethod.BATTERY_EVENT

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(BatteryEvent::class.java)
        }
    }

    /**
     * Guava EventBus calls this once for each BatteryEvent, or subtype, posted to a bus this
     * object is registered with.
     */
    @Subscribe
    fun handleBatteryEvent(event: BatteryEvent) = runThroughExceptionHandler {
        aggregator.add(event)
    }
}
