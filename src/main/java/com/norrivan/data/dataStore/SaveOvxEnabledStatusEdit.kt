/*
 * Stores the isOvxEnabled flag under IS_OVX_ENABLED when the instance is run as a suspend
 * preferences edit block.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveOvxEnabledStatusEdit(private val isOvxEnabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.IS_OVX_ENABLED] = isOvxEnabled
    }
}
