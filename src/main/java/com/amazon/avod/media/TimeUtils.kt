/*
 * Formats millisecond times as UTC ISO-8601 timestamps and as ISO-8601 durations. Durations are
 * truncated to whole seconds. On API 26 and above, java.time.Duration formats them. Below that, a
 * local formatter builds the same PT…H…M…S text.
 */
package com.amazon.avod.media

import android.os.Build
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

object TimeUtils {
    private const val NANOS_PER_SECOND = 1_000_000_000L
    private const val SECONDS_PER_MINUTE = 60
    private const val MINUTES_PER_HOUR = 60
    /**
     * 60 * 60 = 3600.
     */
    private const val SECONDS_PER_HOUR = SECONDS_PER_MINUTE * MINUTES_PER_HOUR

    /** Formatter that generates the date string in the format "yyyy-MM-ddTHH:mm:ss+00:00"; */
    private val ISO8601_DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withZone(DateTimeZone.UTC)
    
    /**
     * Formats millisecond time to ISO8601
     */
    fun millisToISO8601(time: Long): String {
        return ISO8601_DATE_TIME_FORMATTER.print(time).toString()
    }

    /**
     * Sub-second milliseconds are dropped, so 3_725_500 ms becomes 3725 s and prints PT1H2M5S.
     */
    fun getDurationInISO8601(timeInMillis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillis)
        val duration: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Duration.ofSeconds(seconds).toString()
        } else {
            ofSeconds(seconds)
        }
        return duration
    }

    private fun ofSeconds(seconds: Long): String {
        return formatISO8601(seconds, 0)
    }

    /**
     * The only caller, ofSeconds, passes nanos as 0, so the fraction branches below do not run on
     * that path.
     */
    private fun formatISO8601(seconds: Long, nanos: Int): String {
        if (seconds == 0L && nanos == 0) {
            return "PT0S"
        }
        var secondsVal = seconds
        // with a positive fraction, negative seconds move one step toward zero
        if (seconds < 0 && nanos > 0) {
            secondsVal++
        }
        // Truncating division keeps each field's sign, so -3725 s yields hours -1, minutes -2 and
        // secs -5, printed as PT-1H-2M-5S.
        val hours = secondsVal / SECONDS_PER_HOUR
        val minutes = (secondsVal % SECONDS_PER_HOUR / SECONDS_PER_MINUTE % MINUTES_PER_HOUR).toInt()
        val secs = (secondsVal % SECONDS_PER_MINUTE).toInt()
        val sb = StringBuilder(24)
        sb.append("PT")
        if (hours != 0L) { // only write if hours present
            sb.append(hours)
            sb.append('H')
        }
        if (minutes != 0) { // only write if minutes present
            sb.append(minutes)
            sb.append('M')
        }
        // Seconds are written when non-zero or fractional, or when no hour or minute field follows
        // PT.
        if (secs != 0 || nanos != 0 || sb.length <= 2) { // write if non-zero, or last field
            if (seconds < 0 && nanos > 0) {
                if (secs == 0) {
                    sb.append("-0") // negative value with no whole seconds left
                } else {
                    sb.append(secs)
                }
            } else {
                sb.append(secs)
            }
            if (nanos > 0) {
                val pos = sb.length
                // Adding one second before stripping trailing zeros preserves the fraction's
                // leading zeros. For example, 5_000_000 nanos gives 1005000000, which is stripped
                // to 1005 and then printed as .005.
                var fraction: Long
                if (seconds < 0) {
                    fraction = 2 * NANOS_PER_SECOND - nanos
                } else {
                    fraction = NANOS_PER_SECOND + nanos
                }
                while (fraction % 10 == 0L) {
                    fraction /= 10
                }
                sb.append(fraction)
                // Overwrites the padding digit 1 with the decimal point.
                sb.setCharAt(pos, '.')
            }
            sb.append('S')
        }
        return sb.toString()
    }
}
