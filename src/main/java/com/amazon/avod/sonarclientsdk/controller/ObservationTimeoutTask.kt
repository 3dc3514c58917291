package com.amazon.avod.sonarclientsdk.controller

import com.amazon.avod.sonarclientsdk.platform.SonarEventBus

import java.util.TimerTask

/**
 *  TimerTask that posts an [ObservationTimeoutEvent] to the Sonar event bus such that Sonar can
 *  finish observing for an interval of a given timer trigger.
 */
class ObservationTimeoutTask(private val sonarEventBus: SonarEventBus) : TimerTask() {
    /**
     * Runs on the Timer's thread, so the event is posted from there, not from the thread that
     * scheduled the task.
     */
    override fun run() {
        sonarEventBus.postEvent(ObservationTimeoutEvent())
    }
}
