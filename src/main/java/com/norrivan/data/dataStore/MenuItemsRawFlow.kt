/*
 * Adapts a Preferences flow into a nullable-string flow by routing each snapshot through a
 * MenuItemsRawCollector. MenuItemsFlow can take this flow as its upstream.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MenuItemsRawFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Upstream is collected anew for each downstream collector.
        upstream.collect(MenuItemsRawCollector(collector))
    }
}
