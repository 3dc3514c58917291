/*
 * Maps each Preferences snapshot to the IS_OVX_ENABLED flag and emits it downstream, so every
 * upstream emission yields one Boolean.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OvxEnabledStatusCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, false is emitted rather than null.
        downstream.emit(value[SettingsDataStoreImpl.IS_OVX_ENABLED] ?: false)
    }
}
