/*
 * Converts a UTC timestamp string in the given pattern into Unix epoch seconds.
 */
package com.norrivan.domain.mappers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun calculateEndTimeInSeconds(date: String): Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    // parse throws ParseException when the input does not match, for example when it has
    // fractional seconds or an offset instead of the literal Z.
    val atEndDate: Date = sdf.parse(date)
    val cal = Calendar.getInstance(TimeZone.getDefault())
    cal.time = atEndDate

    return (cal.timeInMillis / 1000)
}
