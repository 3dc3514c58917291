/*
 * Relays each SonarVideoContentBufferDurationEvent from the bus to the shared aggregator without
 * changing it. The add runs inside the exception handler, tagged with PASSIVE_EVENT_MONITOR and
 * the metric below.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.SonarVideoContentBufferDurationEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Responsible for collecting buffer duration samples and producing aggregated metrics.
 */
class SonarVideoContentBufferDurationEventMonitor constructor(eventBus: SonarEventBus, private val sonarContext: SonarInternalContext, exceptionHandler : SonarExceptionHandler) : SonarEventMonitorBase(eventBus, exceptionHandler) {
    
    /**
     * Overrides the base GENERIC_EVENT value that failureMetric would otherwise return.
     */
    override var pollingFailureMetric : ComponentMethod = ComponentMethod.SONAR_CONTENT_BUFFER_DURATION_EVENT
        
    @Subscribe
    fun handleSonarContentBufferDurationEvent(event: SonarVideoContentBufferDurationEvent) = runThroughExceptionHandler { aggregator.add(event) }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        /**
         * Exposed as a static class method so that the base class's reflective lookup returns this
         * one-element set rather than the empty fallback.
         */
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarVideoContentBufferDurationEvent::class.java)
        }
    }

}
