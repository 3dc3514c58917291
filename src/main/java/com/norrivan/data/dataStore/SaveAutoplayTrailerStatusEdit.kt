/*
 * Stores the autoplay-trailer flag under ENABLE_AUTOPLAY_TRAILER; the instance itself is the
 * suspend edit block handed to DataStore.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveAutoplayTrailerStatusEdit(private val isEnabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.ENABLE_AUTOPLAY_TRAILER] = isEnabled
    }
}
