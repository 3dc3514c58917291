package com.norrivan.data.dataStore

import kotlinx.coroutines.flow.Flow

/**
 * The matcher is kept as an opaque JSON string; nothing here parses it.
 */
interface PlayerPreferencesDataStore {

    /** Saved subtitle matcher JSON. Null when none is set. */
    val subtitleMatcher: Flow<String?>

    /** Persist (or clear) the preferred subtitle matcher. Pass null to clear it. */
    suspend fun setPreferredSubtitleMatcher(json: String?)
}
