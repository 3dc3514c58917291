/*
 * Takes Sye metrics events off the event bus and adds each one to the inherited aggregator. It
 * also copies two fields from the event into the shared SonarInternalContext, so other code that
 * reads the context sees the latest values. The companion names the handled event class, and
 * pollingFailureMetric gives this monitor's ComponentMethod.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarSyeMetricsEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class SyeMetricsEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler,
) : SonarEventMonitorBase(
    eventBus,
    exceptionHandler,
) {
    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarSyeMetricsEvent::class.java)
        }
    }

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.SYE_METRICS_EVENT

    @Subscribe
    fun handleSyeMetricsEvent(event: SonarSyeMetricsEvent): Unit? {
        // The steps run in order within one block. If aggregator.add throws, the context fields
        // below are not updated for that event.
        return runThroughExceptionHandler {
            aggregator.add(event)
            // Each event overwrites the previous values, so the context holds the consumption id
            // and egress address of the most recent event.
            sonarContext.consumptionId = event.consumptionId
            sonarContext.lastEgressIpAddress = event.egressIpAddress
        }
    }
}
