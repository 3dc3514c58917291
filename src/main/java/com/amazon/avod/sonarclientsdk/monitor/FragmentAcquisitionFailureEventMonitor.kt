/*
 * Takes fragment acquisition failure events from the event bus and adds each one to the inherited
 * aggregator, inside the base class's exception-handling wrapper. Unlike the success monitor, it
 * leaves the internal context alone; the companion names the single event class handled.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionFailureEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Aggregates [FragmentAcquisitionFailureEvent].
 */
class FragmentAcquisitionFailureEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
        exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.FRAGMENT_ACQUISITION_FAILURE_EVENT

    @Subscribe
    fun handleFragmentAcquisitionEvent(event: FragmentAcquisitionFailureEvent): Unit? =
        runThroughExceptionHandler {
            aggregator.add(event)
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            // The single class returned must stay in line with the handler's parameter type above.
            return setOf<Class<out SonarEvent>>(FragmentAcquisitionFailureEvent::class.java)
        }
    }
}
