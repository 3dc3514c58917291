/*
 * Suspends the calling coroutine for 1000 milliseconds without blocking its thread.
 */
package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.delay

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun waitForBingeDelay() {
    delay(1000L)
}
