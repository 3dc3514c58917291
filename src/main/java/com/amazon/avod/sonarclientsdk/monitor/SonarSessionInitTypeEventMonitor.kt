/*
 * Translates the session initialization type carried by SonarSessionInitTypeEvent into the
 * context's sessionInitType. The monitor enables itself at construction, so it needs no process()
 * call. It has no companion override, so it contributes no device metrics.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.media.playback.reporting.SessionInitializationType
import com.amazon.avod.sonarclientsdk.event.SonarSessionInitTypeEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.pvsonaractionservice.sessionInitType
import com.google.common.eventbus.Subscribe

/**
 * Monitors a SonarEvent containing the type of startSession call the SonarContext should log against.
 */
class SonarSessionInitTypeEventMonitor(eventBus: SonarEventBus, private val sonarContext: SonarInternalContext, exceptionHandler: SonarExceptionHandler)
    : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Registers with the bus immediately, so an init-type event posted before process() is still
     * delivered.
     */
    init {
        // always enabled by default
        enable()
    }

    override var pollingFailureMetric : ComponentMethod = ComponentMethod.SESSION_INIT_TYPE_EVENT

    @Subscribe
    fun handleSonarSessionInitTypeEvent(event: SonarSessionInitTypeEvent) = runThroughExceptionHandler {
        val initType = event.sessionInitType
        // Any value not listed falls through to INTERACTION_PLAY, so the context always ends up
        // with one of three values.
        when (initType) {
            SessionInitializationType.AUTO_PLAY -> sonarContext.sessionInitType = sessionInitType.AUTOPLAY
            SessionInitializationType.AUTO_PLAY_ENGAGED -> sonarContext.sessionInitType = sessionInitType.AUTOPLAY_ENGAGED
            SessionInitializationType.INTERACTION_PLAY -> sonarContext.sessionInitType = sessionInitType.INTERACTION_PLAY
            else -> sonarContext.sessionInitType = sessionInitType.INTERACTION_PLAY
        }
    }
    
}
