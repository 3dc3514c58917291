/*
 * Turns a Preferences flow into a flow of IS_OVX_ENABLED flags by wrapping the downstream
 * collector in OvxEnabledStatusCollector.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OvxEnabledStatusFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect call starts its own upstream collection, so nothing is shared between
        // collectors.
        upstream.collect(OvxEnabledStatusCollector(collector))
    }
}
