/*
 * Casts each upstream value to Preferences and forwards its USER_ID entry, or null when no id is
 * stored, to the wrapped collector.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class UserIdCollector<in T>(private val collector: FlowCollector<Long?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[SettingsDataStoreImpl.USER_ID])
    }
}
