/*
 * Takes live manifest error acquisition events from the event bus and adds each one to the
 * inherited aggregator, inside the base class's exception-handling wrapper. The companion object
 * lists that event class as the only one processed, matching the parameter type of the single
 * subscriber method.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.LiveManifestErrorAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Aggregates [LiveManifestErrorAcquisitionEvent].
 */
class LiveManifestErrorAcquisitionEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Overrides the base class's ComponentMethod with the constant for live manifest error
     * acquisition events.
     */
    override var pollingFailureMetric: ComponentMethod = ComponentMethod.LIVE_MANIFEST_ERROR_ACQUISITION_EVENT

    @Subscribe
    fun handleLiveManifestAcquisitionEvent(event: LiveManifestErrorAcquisitionEvent): Unit? =
        runThroughExceptionHandler {
            aggregator.add(event)
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf<Class<out SonarEvent>>(LiveManifestErrorAcquisitionEvent::class.java)
        }
    }
}
