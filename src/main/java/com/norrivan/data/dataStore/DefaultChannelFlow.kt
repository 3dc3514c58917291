/*
 * Exposes the raw stored default-channel string from each upstream Preferences snapshot, passing
 * null through when the key is unset.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultChannelFlow constructor(  private val flow : Flow<Preferences>): Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences){
                    // Unlike the other preference flows here, this one substitutes no default
                    // value.
                    collector.emit(value[SettingsDataStoreImpl.DEFAULT_CHANNEL])
                }
            }
        )

    }
}
