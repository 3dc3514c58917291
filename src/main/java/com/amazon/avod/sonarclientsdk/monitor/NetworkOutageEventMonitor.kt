/*
 * Forwards each network outage event from the bus to SonarController.handleNetworkOutage through
 * the base class's exception wrapper. It enables itself during construction, and its constructor
 * does not match the one MonitorController builds by reflection.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.event.NetworkOutageEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe

class NetworkOutageEventMonitor(
        eventBus: SonarEventBus,
        exceptionHandler: SonarExceptionHandler,
        private val sonarController: SonarController) :
                SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Calls enable while the object is still being constructed.
     */
    init {
        enable()
    }

    /**
     * Assigned after the init block above has run, since Kotlin runs initializers in declaration
     * order.
     */
    override var pollingFailureMetric = ComponentMethod.NETWORK_OUTAGE_EVENT

    @Subscribe
    fun handleNetworkOutageEvent(event: NetworkOutageEvent) =
        runThroughExceptionHandler {
            sonarController.handleNetworkOutage()
        }
}
