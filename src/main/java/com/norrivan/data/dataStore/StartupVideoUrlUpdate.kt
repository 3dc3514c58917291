/*
 * Stores the startup video URL in mutable preferences, writing an empty string for null.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class StartupVideoUrlUpdate(private val startupVideo: String?) {
    fun update(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.STARTUP_VIDEO_URL] = startupVideo ?: ""
    }
}
