/*
 * Handles playback-ended events from the bus: each event is added to the aggregator, then
 * SonarController.handlePlaybackEnded is called, both inside the base class's exception wrapper.
 * Like NetworkOutageEventMonitor, it enables itself during construction.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.event.PlaybackEndedEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

/**
 * Subscribes to Playback Ended Event
 * Adds the event to the aggregator and directs it to the sonar controller
 */
class PlaybackEndedEventMonitor(
        eventBus: SonarEventBus,
        exceptionHandler: SonarExceptionHandler,
        private val sonarController: SonarController)
    : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Calls enable while the object is still being constructed.
     */
    init {
        enable()
    }

    /**
     * Assigned after the init block above has run, because Kotlin runs initializers in declaration
     * order.
     */
    override var pollingFailureMetric = ComponentMethod.PLAYBACK_ENDED_EVENT

    @Subscribe
    fun handlePlaybackEndedEvent(event: PlaybackEndedEvent) =
        runThroughExceptionHandler {
            // The event is already in the aggregator when the controller handles playback end.
            aggregator.add(event)

            sonarController.handlePlaybackEnded()
        }
}
