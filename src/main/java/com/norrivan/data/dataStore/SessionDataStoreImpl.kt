/*
 * Stores a session token in a Preferences DataStore, read back as a flow and written by a
 * suspending save.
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

class SessionDataStoreImpl(val context: Context) : SessionDataStore
{
    companion object
    {
        // The delegate sits in the companion so every instance shares one DataStore for this file
        // name rather than opening a second.
        private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(
            name = "sessionDataStore"
        )

        val SESSION_TOKEN_KEY = stringPreferencesKey("session_token")
    }

    // A missing key maps to an empty string, so each emission is non-null.
    override val sessionToken: Flow<String> get() = context.sessionDataStore.data
        .map { preferences -> preferences[SESSION_TOKEN_KEY] ?: "" }

    override suspend fun saveSessionToken(token: String) {
        withContext(Dispatchers.IO) {
            context.sessionDataStore.edit { preferences -> preferences[SESSION_TOKEN_KEY] = token }
        }
    }
}
