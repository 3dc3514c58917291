/*
 * Persists a chosen environment URL in a Preferences DataStore and exposes it as a flow of
 * Environment values. saveEnvironment writes the URL under one string key on the IO dispatcher.
 * getEnvironment maps each emission of the store's data, lets a compile-time constant take
 * precedence over the stored string, and then matches the result against the known environment
 * URLs.
 */
package com.norrivan.data.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.norrivan.domain.model.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class EnvironmentDataStoreImpl(val context: Context) : EnvironmentDataStore {
    companion object {
        // When non-empty, used instead of the stored environment URL.
        private const val CUSTOM_ENVIRONMENT = ""
        /**
         * The preferencesDataStore delegate yields a single store per file name, so every Context
         * instance reads and writes the same preferences.
         */
        private val Context.environmentDataStore: DataStore<Preferences> by preferencesDataStore(
            name = "environmentDataStore",
        )
        private val ENVIRONMENT_KEY = stringPreferencesKey(name = "environment")
    }

    override suspend fun saveEnvironment(url: String) {
        withContext(context = Dispatchers.IO) {
            context.environmentDataStore.edit { preferences ->
                preferences[ENVIRONMENT_KEY] = url
            }
        }
    }

    override suspend fun getEnvironment(): Flow<Environment> =
        context.environmentDataStore.data
            .map { preferences ->
                val customEnvironment = CUSTOM_ENVIRONMENT
                // The stored value is null when no URL has ever been saved.
                val key = customEnvironment.ifEmpty { preferences[ENVIRONMENT_KEY] }
                key.toEnvironment()
            }

    @Suppress("CyclomaticComplexMethod")
    private fun String?.toEnvironment(): Environment {
        // Matching uses exact string equality, so a null or unknown URL falls back to PROD; for
        // example, a saved URL with a trailing slash yields PROD.
        return when (this) {
            Environment.QA1.url -> Environment.QA1
            Environment.QA2.url -> Environment.QA2
            Environment.QA3.url -> Environment.QA3
            Environment.QA4.url -> Environment.QA4
            Environment.PQA2.url -> Environment.PQA2
            else -> Environment.PROD
        }
    }
}
