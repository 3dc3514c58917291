/*
 * Decides for each playback start whether Sonar should track it, using the event's live flag and
 * the config. Qualifying events are aggregated and passed to
 * SonarController.handlePlaybackStarted. Every event then triggers
 * propagateSessionContextNotification, and the monitor enables itself when it is built.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.event.PlaybackStartedEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class PlaybackStartedEventMonitor(
        private val sonarConfig: SonarConfigInterface,
        eventBus: SonarEventBus,
        exceptionHandler: SonarExceptionHandler,
        private val sonarController: SonarController
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    init {
        // Start listening for events at the time of monitor creation
        this.enable()
    }

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.PLAYBACK_STARTED_EVENT

    @Subscribe
    fun handlePlaybackStartedEvent(event: PlaybackStartedEvent) = runThroughExceptionHandler {
        // For example, a VOD event with isSonarSdkEnabledOnVOD false is neither aggregated nor
        // started, yet the controller still receives propagateSessionContextNotification(false).
        if (shouldStartOnEvent(event)) {
            this.aggregator.add(event)
            sonarController.handlePlaybackStarted(event)
        }
        sonarController.propagateSessionContextNotification(event.isLive)
    }

    /**
     * Only the flag that matches the event's kind is checked, so a live event with only VOD
     * enabled gives false.
     */
    private fun shouldStartOnEvent(event: PlaybackStartedEvent) =
            (event.isLive && sonarConfig.isSonarSdkEnabledOnLive)
                    || (!event.isLive && sonarConfig.isSonarSdkEnabledOnVOD)
}
