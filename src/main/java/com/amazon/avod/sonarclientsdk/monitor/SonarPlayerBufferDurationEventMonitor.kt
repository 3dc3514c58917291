/*
 * Passes each SonarPlayerBufferDurationEvent posted on the bus straight to the shared aggregator.
 * The call is wrapped in the exception handler and tagged with this monitor's failure metric.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.SonarPlayerBufferDurationEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Responsible for collecting buffer duration samples and producing aggregated metrics.
 */
class SonarPlayerBufferDurationEventMonitor constructor(eventBus: SonarEventBus, private val sonarContext: SonarInternalContext, exceptionHandler: SonarExceptionHandler) : SonarEventMonitorBase(eventBus, exceptionHandler) {
    override var pollingFailureMetric : ComponentMethod = ComponentMethod.SONAR_PLAYER_BUFFER_DURATION_EVENT

    /**
     * Guava dispatches by parameter type, so this receives only SonarPlayerBufferDurationEvent and
     * its subtypes while the monitor is registered.
     */
    @Subscribe
    fun handleSonarPlayerBufferDurationEvent(event: SonarPlayerBufferDurationEvent) = runThroughExceptionHandler { aggregator.add(event) }
    
    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        /**
         * It is static so that getProcessedDeviceMetricsByClass can find it by reflection and
         * derive the device metrics this event type yields.
         */
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarPlayerBufferDurationEvent::class.java)
        }
    }
}
