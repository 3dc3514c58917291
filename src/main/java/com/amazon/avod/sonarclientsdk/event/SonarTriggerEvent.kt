package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent

/**
 * Interface for sonar trigger events
 */
interface SonarTriggerEvent : SonarEvent {

    /**
     * Gets start time of the event in milliseconds
     */
    open val startTimeMillis: Long

    /**
     * Gets end time of the event in milliseconds
     */
    open val endTimeMillis: Long
}
