/*
 * Takes unexpected-rebuffer events off the event bus and adds each one to the aggregator inherited
 * from SonarEventMonitorBase. The companion names the single handled event class.
 * pollingFailureMetric carries this monitor's ComponentMethod. The handler runs inside the base
 * class's runThroughExceptionHandler and returns that call's result.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.util.DLog
import com.google.common.eventbus.Subscribe

class UnexpectedRebufferEventMonitor(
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
            return setOf(UnexpectedRebufferEvent::class.java)
        }
    }

    /**
     * Writes a debug log line each time a monitor is built. Kotlin runs init blocks and property
     * initializers in declaration order, so this runs before pollingFailureMetric is assigned.
     */
    init {
        DLog.logf("SonarTest: created UnexpectedRebufferEventMonitor")
    }

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.UNEXPECTED_REBUFFER_EVENT

    @Subscribe
    fun handleUnexpectedRebufferEvent(event: UnexpectedRebufferEvent): Unit? {
        return runThroughExceptionHandler {
            aggregator.add(event)
        }
    }
}
