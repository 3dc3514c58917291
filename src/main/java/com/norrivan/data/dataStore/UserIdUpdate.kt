/*
 * Writes the given user id into mutable preferences under the USER_ID key.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class UserIdUpdate(private val userId: Long) {
    fun update(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.USER_ID] = userId
    }
}
