/*
 * Takes fragment acquisition events from the event bus and adds each one to the inherited
 * aggregator. It then copies the event's consumption ID and host name onto the shared internal
 * context, all inside the base class's exception-handling wrapper. Each successful event
 * overwrites both fields, so the context holds values from the latest such event.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Aggregates [FragmentAcquisitionEvent].
 */
class FragmentAcquisitionEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
        exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.FRAGMENT_ACQUISITION_EVENT

    @Subscribe
    fun handleFragmentAcquisitionEvent(event: FragmentAcquisitionEvent): Unit? =
        runThroughExceptionHandler {
            // Aggregation runs first, so if it throws, both context writes below are skipped and
            // the context keeps the earlier event's values.
            aggregator.add(event)
            sonarContext.consumptionId = event.consumptionId
            sonarContext.lastFragmentHostName = event.hostName
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf<Class<out SonarEvent>>(FragmentAcquisitionEvent::class.java)
        }
    }
}
