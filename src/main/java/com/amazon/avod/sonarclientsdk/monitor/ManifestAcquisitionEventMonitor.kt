/*
 * Receives manifest acquisition events from the event bus and adds each one to the aggregator
 * inherited from SonarEventMonitorBase, running the work through the base class's
 * runThroughExceptionHandler. The companion object reports the single event class this monitor
 * handles.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.ManifestAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Subscribed to Manifest Acquisition events
 * Adds each event to the aggregator
 */
class ManifestAcquisitionEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
        exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Overrides the base class's pollingFailureMetric with the manifest acquisition component
     * method.
     */
    override var pollingFailureMetric = ComponentMethod.MANIFEST_ACQUISITION_EVENT

    /**
     * Guava's EventBus calls this for each posted ManifestAcquisitionEvent while this monitor is
     * subscribed.
     */
    @Subscribe
    fun handleManifestAcquisitionEvent(event: ManifestAcquisitionEvent) =
        runThroughExceptionHandler {

            aggregator.add(event)
        }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(
                ManifestAcquisitionEvent::class.java
        )
    }
}
