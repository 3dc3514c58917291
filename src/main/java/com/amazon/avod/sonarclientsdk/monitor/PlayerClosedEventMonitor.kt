/*
 * Records player closed events and reports each one to SonarController through handlePlayerClosed
 * after adding it to the aggregator. The init block enables the monitor as soon as it is
 * constructed.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.event.PlayerClosedEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class PlayerClosedEventMonitor(
        eventBus: SonarEventBus,
        exceptionHandler: SonarExceptionHandler,
        private val sonarController: SonarController
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    init {
        this.enable()
    }

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.PLAYER_CLOSED_EVENT


    /**
     * Guava's EventBus calls this for each posted PlayerClosedEvent. Aggregation happens before
     * the controller is notified, and both steps run inside the base class's
     * runThroughExceptionHandler.
     */
    @Subscribe
    fun handlePlayerClosedEvent(event: PlayerClosedEvent) = runThroughExceptionHandler {
        this.aggregator.add(event)
        sonarController.handlePlayerClosed()
    }
}
