package com.amazon.avod.sonarclientsdk.platform.util

import java.util.concurrent.TimeUnit

/**
 * Tracks cool off period for starting new same-type event.
 * If a new same-type event fires, it needs to check against the last time
 * a same-type event fired before sending out a trigger.
 */
object CoolDownTracker {

    /**
     * Verify if we have passed outside the interval between two consecutive events.
     * @param cooldownPeriodSeconds The minimum time located between two consecutive events.
     * @param lastTriggerTimeMillis The last trigger time in milliseconds.
     * @param newTriggerTimeMillis The new trigger time in milliseconds.
     * @return true if the new event happened outside the cooldown period, false otherwise.
     */
    fun isOutsideCoolOffPeriod(cooldownPeriodSeconds: Int, lastTriggerTimeMillis: Long, newTriggerTimeMillis: Long): Boolean {
        // Strictly greater than. With a 30 s cooldown and last trigger at 1000 ms, a new trigger
        // at 31000 ms returns false and one at 31001 ms returns true.
        return newTriggerTimeMillis - lastTriggerTimeMillis > TimeUnit.SECONDS.toMillis(cooldownPeriodSeconds.toLong())
    }
}
