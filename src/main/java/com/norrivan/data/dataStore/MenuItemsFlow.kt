/*
 * Exposes a nullable-string flow as a flow of menu-item lists, passing each upstream value through
 * a MenuItemsCollector that emits to the downstream collector.
 */
package com.norrivan.data.dataStore

import com.norrivan.domain.model.MenuItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MenuItemsFlow(private val upstream: Flow<String?>) : Flow<List<MenuItem>> {
    override suspend fun collect(collector: FlowCollector<List<MenuItem>>) {
        // Each collect call starts a new upstream collection.
        upstream.collect(MenuItemsCollector(collector))
    }
}
