/*
 * Exposes a nullable session token as a Flow and a suspending save.
 */
package com.norrivan.data.dataStore

import kotlinx.coroutines.flow.Flow

interface SessionDataStore {
	val sessionToken: Flow<String?>
	suspend fun saveSessionToken(token: String)
}
