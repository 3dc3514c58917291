/*
 * Takes video-bitrate-capped events off the event bus and adds each one to the aggregator
 * inherited from SonarEventMonitorBase. The companion declares the single event class handled
 * here, and pollingFailureMetric supplies this monitor's own ComponentMethod. The handler runs
 * inside the base class's runThroughExceptionHandler and returns that call's result.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarVideoBitrateCappedEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class VideoBitrateCappedEventMonitor(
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
            return setOf(SonarVideoBitrateCappedEvent::class.java)
        }
    }

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.VIDEO_BITRATE_CAPPED_EVENT

    @Subscribe
    fun handleVideoBitrateCappedEventEvent(event: SonarVideoBitrateCappedEvent): Unit? {
        return runThroughExceptionHandler {
            aggregator.add(event)
        }
    }
}
