/*
 * Maps a preferences flow to the subtitles flag: each collect wraps the downstream collector in
 * SubtitlesEnabledStatusCollector, which reads SUBTITLES_ENABLED and falls back to true.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitlesEnabledStatusFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SubtitlesEnabledStatusCollector(collector))
    }
}
