/*
 * Collects buffer fullness samples into the aggregator inherited from SonarEventMonitorBase. The
 * companion declares BufferFullnessEvent as the only event class handled, and the subscriber
 * passes each such event, run through the base class's exception handling, to that aggregator.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.BufferFullnessEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Class which monitors the Buffer Fullness with the Sonar Event Polling Framework.
 *
 */
internal class BufferFullnessEventMonitor(
        eventBus: SonarEventBus,
        private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * ComponentMethod this monitor supplies to the base class under pollingFailureMetric.
     */
    override var pollingFailureMetric = ComponentMethod.BUFFER_FULLNESS_EVENT

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            // A one-element set, so BufferFullnessEvent is the only processed event class reported
            // for this monitor.
            return setOf(BufferFullnessEvent::class.java)
        }
    }

    /**
     * Guava EventBus calls this once for each BufferFullnessEvent, or subtype, posted to a bus
     * this object is registered with.
     */
    @Subscribe
    fun handleBufferFullnessEvent(event: BufferFullnessEvent) = runThroughExceptionHandler {
        aggregator.add(event)
    }
}
