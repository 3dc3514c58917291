/*
 * The check is strictly after session start plus the delay: with start 1000 ms and a delay of 5 s,
 * the result is true only from 6001 ms.
 */
package com.amazon.avod.sonarclientsdk.platform.util

import java.util.concurrent.TimeUnit

object StartDelayTracker {
    fun isPastStartTimeDelay(
        triggerTimeMillis: Long,
        sessionStartTimeMillis: Long,
        sessionStartDelaySeconds: Long
    ): Boolean =
        triggerTimeMillis > sessionStartTimeMillis + TimeUnit.SECONDS.toMillis(sessionStartDelaySeconds)
}
