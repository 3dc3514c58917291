/*
 * Stores one preferred subtitle matcher string in a Preferences DataStore, with reads exposed as a
 * Flow and writes as a suspend call. Both go through the same companion-level delegate, so they
 * share one backing file.
 */
package com.norrivan.data.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class PlayerPreferencesDataStoreImpl(private val context: Context) : PlayerPreferencesDataStore {

    /**
     * Emits again whenever the stored preferences change, and emits null while the key is absent.
     */
    override val subtitleMatcher: Flow<String?> = context.playerPreferencesDataStore.data.map { preferences ->
        preferences[SUBTITLE_MATCHER_KEY]
    }

    override suspend fun setPreferredSubtitleMatcher(json: String?) {
        withContext(Dispatchers.IO) {
            // Passing null removes the key instead of storing a value.
            context.playerPreferencesDataStore.edit { preferences ->
                if (json == null) preferences.remove(SUBTITLE_MATCHER_KEY)
                else preferences[SUBTITLE_MATCHER_KEY] = json
            }
        }
    }

    companion object {
        /**
         * Declared in the companion so every instance uses one DataStore for this file name.
         */
        private val Context.playerPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(
            name = "playerPreferencesDataStore"
        )

        internal val SUBTITLE_MATCHER_KEY = stringPreferencesKey("subtitle_matcher")
    }
}
