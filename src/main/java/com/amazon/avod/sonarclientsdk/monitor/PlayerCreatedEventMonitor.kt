/*
 * Records player created events and reports each one to SonarController through
 * handlePlayerCreated after adding it to the aggregator. The init block enables the monitor as
 * soon as it is constructed.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.event.PlayerCreatedEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class PlayerCreatedEventMonitor(
    eventBus: SonarEventBus,
    exceptionHandler: SonarExceptionHandler,
    private val sonarController: SonarController
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    init {
        this.enable()
    }

    override var pollingFailureMetric: ComponentMethod = ComponentMethod.PLAYER_CREATED_EVENT

    /**
     * Guava's EventBus calls this for each posted PlayerCreatedEvent. The event is aggregated
     * before the controller hears of it, and both steps run inside runThroughExceptionHandler.
     */
    @Subscribe
    fun handlePlayerCreatedEvent(event: PlayerCreatedEvent) = runThroughExceptionHandler {
        this.aggregator.add(event)
        sonarController.handlePlayerCreated()
    }
}
