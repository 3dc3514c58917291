package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Accepts any T but casts it to Preferences, so any other value throws ClassCastException.
 */
internal class SubtitlesEnabledStatusCollector<in T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Subtitles count as enabled until a value has been stored
        collector.emit((value as Preferences)[SettingsDataStoreImpl.SUBTITLES_ENABLED] ?: true)
    }
}
