package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType

/**
 * Event to represent the completion of an Unexpected Rebuffer event in Sonar product
 * @param rebufferStartTimeMillis the system time in milliseconds when the rebuffer event started
 * @param rebufferEndTimeMillis the system time in milliseconds when the rebuffer event completed
 */
class UnexpectedRebufferCompleteEvent(rebufferStartTimeMillis: Long, rebufferEndTimeMillis: Long) :
        SonarEvent(SonarEventType.RebufferComplete), SonarTriggerEvent {

    /*
     * Start time of the rebuffer event
     */
    val rebufferStartTimeMillis: Long = rebufferStartTimeMillis

    /*
     * End time of the rebuffer event
     */
    val rebufferEndTimeMillis: Long = rebufferEndTimeMillis

    /**
     * These overrides expose the rebuffer start and end through SonarTriggerEvent. Nothing checks
     * that the end comes after the start.
     */
    override val startTimeMillis: Long
        get() = rebufferStartTimeMillis

    override val endTimeMillis: Long
        get() = rebufferEndTimeMillis

    /**
     * This id equals the id of UnexpectedRebufferEvent and UnexpectedRebufferEndEvent, so the id
     * alone does not tell these events apart.
     */
    companion object {
        /**
         * String to represent the unique id of this event
         */
        const val id = "UnexpectedRebufferEvent"
    }
}
