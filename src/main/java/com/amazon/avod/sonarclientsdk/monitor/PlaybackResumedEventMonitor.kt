/*
 * Records playback resumed events and reports each one to SonarController. The init block enables
 * the monitor as soon as it is built. Each PlaybackResumedEvent that Guava's EventBus delivers is
 * first added to the aggregator and then passed to handlePlaybackResumed. Both steps run inside
 * the base class's runThroughExceptionHandler.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.event.PlaybackResumedEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class PlaybackResumedEventMonitor(
    eventBus: SonarEventBus,
    exceptionHandler: SonarExceptionHandler,
    private val sonarController: SonarController
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    init {
        // Start listening for events at the time of monitor creation
        this.enable()
    }

    /**
     * This monitor's own ComponentMethod constant, which overrides the base class's metric tag.
     */
    override var pollingFailureMetric: ComponentMethod = ComponentMethod.PLAYBACK_RESUMED_EVENT

    @Subscribe
    fun handlePlaybackResumedEvent(event: PlaybackResumedEvent) = runThroughExceptionHandler {
        this.aggregator.add(event)
        sonarController.handlePlaybackResumed()
    }

}
