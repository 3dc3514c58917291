package com.norrivan.data.dataStore

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * DataStore to get download only on wifi option state
 */

private const val DOWNLOAD_ONLY_ON_WIFI_OPTION_DATA_STORE_NAME = "downloadOnlyOnWifiOptionDataStore"
class DownloadOnlyOnWifiOptionDataStoreImpl (private val context: Context):
    DownloadOnlyOnWifiOptionDataStore {

    /**
     * Save download only on wifi option state in DataStore
     *
     * @param isOptionActivated indicates if contents can be downloaded only on wifi network
     */
    override suspend fun saveDownloadOnlyOnWifiOption(isOptionActivated: Boolean) {
        withContext(Dispatchers.IO) {
            context.downloadOnlyOnWifiOptionDataStore.edit { preferences ->
                preferences[DOWNLOAD_ONLY_ON_WIFI_OPTION_KEY] = isOptionActivated
            }
        }
    }

    /**
     * Get download only on wifi option state in DataStore
     *
     * @return flow with option state
     */
    override suspend fun getDownloadOnlyOnWifiOption() : Flow<Boolean> {
        return context.downloadOnlyOnWifiOptionDataStore.data
            .map {
                // A key that was never saved reads as false, so the option counts as off until the
                // user turns it on.
                it[DOWNLOAD_ONLY_ON_WIFI_OPTION_KEY] ?: false
            }
    }

    private companion object {
        /**
         * The delegate is declared once in the companion so all instances share one DataStore for
         * this file name. A second DataStore over the same file is an error.
         */
        val Context.downloadOnlyOnWifiOptionDataStore : DataStore<Preferences> by preferencesDataStore(name = DOWNLOAD_ONLY_ON_WIFI_OPTION_DATA_STORE_NAME )
        val DOWNLOAD_ONLY_ON_WIFI_OPTION_KEY = booleanPreferencesKey("downloadOnlyOnWifiOption")
    }
}
