/*
 * Saves and reads back a rate-limit penalty timestamp, which may be null.
 */
package com.norrivan.data.dataStore

import kotlinx.coroutines.flow.Flow

interface PopcornAiDataStore {
    suspend fun savePopcornAiRateLimitTimestampPenalty(timestamp: Long)
    suspend fun getPopcornAiRateLimitTimestampPenalty(): Flow<Long?>
}
