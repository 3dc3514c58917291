/*
 * Adds each SonarClusterLabelEvent that the bus delivers to the shared aggregator, inside the
 * exception handler. Events arrive once enable() has registered the monitor with the bus.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarClusterLabelEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Subscribes to SonarClusterLabelEvents and forwards them to the aggregator.
 */
class SonarNetworkClusterLabelEventMonitor constructor(eventBus: SonarEventBus, private val sonarContext: SonarInternalContext, exceptionHandler: SonarExceptionHandler) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * The base failureMetric getter reads this, so handler failures are reported under this value
     * instead of GENERIC_EVENT.
     */
    override var pollingFailureMetric : ComponentMethod = ComponentMethod.SONAR_NETWORK_CLUSTER_REQUEST_EVENT
    
    @Subscribe
    fun handleSonarNetworkClusterLabelRequestEvent(event: SonarClusterLabelEvent) = runThroughExceptionHandler { aggregator.add(event) }
    
    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        /**
         * This makes it a static method on the class, which the base class's reflective lookup
         * needs; without it, the lookup falls back to an empty set.
         */
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarClusterLabelEvent::class.java)
        }
    }
}
