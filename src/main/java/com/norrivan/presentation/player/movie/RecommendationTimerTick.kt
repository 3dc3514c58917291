/*
 * Suspends for one second per tick; the value argument is ignored.
 */
package com.norrivan.presentation.player.movie

import kotlinx.coroutines.delay

suspend fun recommendationTimerTick(value: Int){
    delay(1000)
}
