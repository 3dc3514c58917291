/*
 * Takes device status events from the Sonar event bus and adds each one to the aggregator
 * inherited from the base monitor, inside the base class's exception-handling wrapper. The
 * companion reports the single event class this monitor handles.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.DeviceStatusEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Aggregates [DeviceStatusEvent].
 */
class DeviceStatusEventMonitor(
    eventBus: SonarEventBus,
    sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Replaces the base monitor's ComponentMethod with this monitor's own constant; each monitor
     * here uses a different one.
     */
    override var pollingFailureMetric: ComponentMethod = ComponentMethod.DEVICE_STATUS_EVENT

    /**
     * Guava's EventBus calls this for each posted DeviceStatusEvent, subclasses included, while
     * the monitor is registered on the bus.
     */
    @Subscribe
    fun handleDeviceStatusEvent(event: DeviceStatusEvent): Unit? =
        runThroughExceptionHandler {
            aggregator.add(event)
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf<Class<out SonarEvent>>(DeviceStatusEvent::class.java)
        }
    }
}
