/*
 * Collects signal strength events from the platform layer into the inherited aggregator, without
 * involving the controller. The companion object names SignalStrengthEvent as the only class this
 * monitor processes. Unlike the player and playback monitors, this class has no init block that
 * calls enable().
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.SignalStrengthEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe
import kotlin.jvm.JvmStatic

class SignalStrengthEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.SIGNAL_STRENGTH_EVENT

    /**
     * Guava's EventBus calls this for each posted SignalStrengthEvent.
     */
    @Subscribe
    fun handleSignalStrengthEvent(event: SignalStrengthEvent) = runThroughExceptionHandler {
        this.aggregator.add(event)
    }

    /**
     * JvmStatic exposes getProcessedEventClasses as a static method for Java callers, and it
     * returns a one-element set.
     */
    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(SignalStrengthEvent::class.java)
    }
}
