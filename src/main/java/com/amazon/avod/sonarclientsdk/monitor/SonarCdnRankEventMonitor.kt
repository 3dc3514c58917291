/*
 * Routes CDN rank events from the Sonar event bus into the aggregator that the monitor base class
 * provides. Any failure passes through the base class's exception handling and is tagged with the
 * CDN rank polling metric.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarCdnRankEvent
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Subscribes to SonarCdnRankEvents (the CDN rank list reported by the CDN rank controller) and
 * forwards them to the aggregator.
 */
class SonarCdnRankEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler,
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.SONAR_CDN_RANK_EVENT

    @Subscribe
    fun handleSonarCdnRankEvent(event: SonarCdnRankEvent) = runThroughExceptionHandler { aggregator.add(event) }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        /**
         * Declares the single event type this monitor processes; JvmStatic exposes it as a static
         * method to Java callers.
         */
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarCdnRankEvent::class.java)
        }
    }
}
