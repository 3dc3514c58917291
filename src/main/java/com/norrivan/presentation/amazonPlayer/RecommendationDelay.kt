package com.norrivan.presentation.amazonPlayer

import kotlinx.coroutines.delay

/**
 * Waits one second for each tick of the recommendation countdown.
 */
class RecommendationDelay {
    suspend fun run() {
        // Fixed 1000 ms, so each countdown value stays shown about one second.
        delay(1000L)
    }
}
