/*
 * Returns dates read from a UTC Calendar: either now, or now shifted by whole minutes.
 */
package com.norrivan.domain.service

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Current dates and offsets from now, in UTC.
 */
object DateService {

    fun currentDateUTC(): Date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time

    fun addMinutesFromNowUTC(minutes: Int): Date {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Negative minutes move the time back, and 90 carries into the hour field, giving now plus
        // 1 h 30 min.
        calendar.add(Calendar.MINUTE, minutes)
        return calendar.time
    }
}
