/*
 * Collects playback restart events into the inherited aggregator. The companion object reports
 * SonarPlaybackRestartEvent as the only event class this monitor processes. Unlike the player and
 * playback monitors, this class has no init block that calls enable().
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarPlaybackRestartEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe
import kotlin.jvm.JvmStatic

/**
 * Monitor interface for [SonarPlaybackRestartEvent] events
 */
class PlaybackRestartEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Replaces the base class's polling failure metric with this monitor's own ComponentMethod
     * constant.
     */
    override var pollingFailureMetric: ComponentMethod = ComponentMethod.PLAYBACK_RESTART_EVENT

    /**
     * Guava's EventBus calls this for each posted SonarPlaybackRestartEvent, and the body runs
     * inside the base class's runThroughExceptionHandler.
     */
    @Subscribe
    fun handleSonarPlaybackStartEvent(event: SonarPlaybackRestartEvent) = runThroughExceptionHandler {
        this.aggregator.add(event)
    }

    /**
     * JvmStatic lets Java callers reach this getter as a static method, and it returns a
     * one-element set.
     */
    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(SonarPlaybackRestartEvent::class.java)
    }

}
