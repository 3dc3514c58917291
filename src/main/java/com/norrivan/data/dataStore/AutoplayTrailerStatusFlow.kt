/*
 * Turns each upstream Preferences snapshot into the autoplay-trailer setting, emitting once per
 * snapshot while the wrapped flow is collected.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoplayTrailerStatusFlow  constructor(  private val flow : Flow<Preferences>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences){
                    // An unset key counts as enabled, so autoplay defaults to true.
                    collector.emit(value[SettingsDataStoreImpl.ENABLE_AUTOPLAY_TRAILER]?: true)
                }
            }
        )
    }
}
