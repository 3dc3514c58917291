/*
 * Maps each upstream Preferences snapshot to its stored app version string, one emission per
 * snapshot.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppVersionFlow constructor(  private val flow : Flow<Preferences>): Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences){
                    // A missing APP_VERSION key yields an empty string, so collectors never see
                    // null.
                    collector.emit(value[SettingsDataStoreImpl.APP_VERSION] ?: "")
                }
            }
        )
    }

}
