package com.norrivan.data.dataStore

import kotlinx.coroutines.flow.Flow

/**
 * DataStore to get download only on wifi option state
 */
interface DownloadOnlyOnWifiOptionDataStore {

    /**
     * Save download only on wifi option state in DataStore
     *
     * @param isOptionActivated indicates if contents can be downloaded only on wifi network
     */
    suspend fun saveDownloadOnlyOnWifiOption(isOptionActivated : Boolean)

    /**
     * Get download only on wifi option state in DataStore
     *
     * @return flow with option state
     */
    suspend fun getDownloadOnlyOnWifiOption() : Flow<Boolean>
}
