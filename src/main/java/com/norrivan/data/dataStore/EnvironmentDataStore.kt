package com.norrivan.data.dataStore

import com.norrivan.domain.model.Environment

import kotlinx.coroutines.flow.Flow

/**
 * DataStore to get environment value
 */
interface EnvironmentDataStore {

    /**
     * Save environment url in DataStore
     *
     * @param url environment url
     */
    suspend fun saveEnvironment(url : String)

    /**
     * Get environment url
     *
     * @return environment url
     */
    suspend fun getEnvironment() : Flow<Environment>
}
