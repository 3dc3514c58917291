/*
 * Converts ISO-8601 time durations such as PT1H30M into whole seconds. It uses java.time.Duration
 * on Android S and above, and a hand-written parser on older versions. A null input gives 0 on
 * both paths.
 */
package com.amazon.avod.media.contentcache.internal

import android.os.Build
import java.time.Duration

object TimeUtils {
    // Parse the ISO-8601 duration string to seconds.
    @JvmStatic
    fun parseDurationToSeconds(durationString: String?): Long {
        if (durationString == null) {
            return 0
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This method is available on Android SDK version 31 and above. So for earlier versions, we parse
            // the string manually.
            Duration.parse(durationString).toSeconds()
        } else {
            parseDurationToSecondsManual(durationString)
        }
    }

    @JvmStatic
    fun parseDurationToSecondsManual(durationString: String?): Long {
        // Only the time part is read: any input without a leading PT, such as P1D, gives 0.
        if (durationString == null || !durationString.startsWith("PT")) {
            return 0
        }

        var hours = 0L
        var minutes = 0L
        var seconds = 0L

        var startIndex = 2 // Start after "PT"
        val units = mapOf('H' to 3600L, 'M' to 60L, 'S' to 1L)

        while (startIndex < durationString.length) {
            // Finds the first non-digit character whose first occurrence lies at or after
            // startIndex. For example, in PT1H30M with startIndex 4, this is M at index 6.
            val nextUnitIndex =
                durationString.firstOrNull { !it.isDigit() && (startIndex <= durationString.indexOf(it)) }?.let {
                    durationString.indexOf(it)
                } ?: -1

            if (nextUnitIndex == -1 || nextUnitIndex >= durationString.length) {
                break
            }

            // A non-numeric slice, or a unit other than H, M or S, makes the whole result 0. For
            // example, in PT1.5S the dot is taken as a unit.
            val value = durationString.substring(startIndex, nextUnitIndex).toLongOrNull() ?: return 0
            val unit = durationString[nextUnitIndex]

            val factor = units[unit] ?: return 0

            when (unit) {
                'H' -> hours += value * factor
                'M' -> minutes += value * factor
                'S' -> seconds += value * factor
            }

            startIndex = nextUnitIndex + 1
        }

        // All three totals are already in seconds, so PT1H30M gives 3600 + 1800 + 0 = 5400.
        return hours + minutes + seconds
    }
}
