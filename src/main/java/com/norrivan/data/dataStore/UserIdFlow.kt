/*
 * Exposes the stored user id as a Flow<Long?>; each collect runs the upstream through a new
 * UserIdCollector and emits null while no id is stored.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserIdFlow(private val upstream: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(UserIdCollector(collector))
    }
}
