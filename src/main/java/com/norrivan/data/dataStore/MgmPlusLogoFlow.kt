/*
 * Turns a Preferences flow into a flow of MGM_PLUS_LOGO strings by wrapping the downstream
 * collector in MgmPlusLogoCollector.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MgmPlusLogoFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Every collect call starts its own upstream collection, so nothing is shared between
        // collectors.
        upstream.collect(MgmPlusLogoCollector(collector))
    }
}
