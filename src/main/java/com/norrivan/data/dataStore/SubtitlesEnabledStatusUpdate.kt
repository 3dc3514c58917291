/*
 * Writes the subtitles-enabled flag into mutable preferences under the SUBTITLES_ENABLED key
 * whenever update runs.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class SubtitlesEnabledStatusUpdate(private val enabled: Boolean) {
    fun update(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.SUBTITLES_ENABLED] = enabled
    }
}
