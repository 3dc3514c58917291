/*
 * Wraps a duration in milliseconds; seconds truncates, so 1999 ms gives 1.
 */
package com.norrivan.presentation.player.model

data class Time(val millis: Long) {

    val seconds: Long by lazy {
        millis/1000
    }
}
