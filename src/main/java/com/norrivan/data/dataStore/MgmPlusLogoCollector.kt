/*
 * Maps each Preferences snapshot to the stored MGM_PLUS_LOGO string and emits it downstream, so
 * every upstream emission yields one string.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MgmPlusLogoCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, an empty string is emitted instead of null.
        downstream.emit(value[SettingsDataStoreImpl.MGM_PLUS_LOGO] ?: "")
    }
}
