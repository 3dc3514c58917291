/*
 * Stores one rate-limit penalty timestamp in a Preferences DataStore file; the read returns a Flow
 * that emits again after each save.
 */
package com.norrivan.data.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PopcornAiDataStoreImpl(val context: Context) : PopcornAiDataStore {
	override suspend fun getPopcornAiRateLimitTimestampPenalty(): Flow<Long> {
		// A missing key maps to 0L, so collectors see 0 until the first save.
		return context.popcornAiDataStore.data.map { preferences ->
			preferences[TIMESTAMP_PENALTY] ?: 0L
		}
	}

	override suspend fun savePopcornAiRateLimitTimestampPenalty(timestamp: Long) {
		// The edit runs on the IO dispatcher and suspends until the new value is written.
		withContext(Dispatchers.IO) {
			context.popcornAiDataStore.edit { preferences ->
				preferences[TIMESTAMP_PENALTY] = timestamp
			}
		}
	}

	companion object {
		/**
		 * The delegate creates the store lazily and reuses it, so reads and writes share one
		 * instance.
		 */
		private val Context.popcornAiDataStore: DataStore<Preferences> by preferencesDataStore(
			name = "popcornAiDataStore"
		)

		private val TIMESTAMP_PENALTY = longPreferencesKey("rateLimitTimestampPenalty")
	}
}
