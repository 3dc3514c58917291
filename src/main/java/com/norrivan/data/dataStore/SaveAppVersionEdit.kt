/*
 * Writes the given app version string into preferences under APP_VERSION when run as a DataStore
 * edit block.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveAppVersionEdit(private val appVersion: String) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.APP_VERSION] = appVersion
    }
}
