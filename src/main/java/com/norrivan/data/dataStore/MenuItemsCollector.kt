/*
 * Wraps a downstream collector, decoding each optional JSON string into a MenuItem list with Gson.
 */
package com.norrivan.data.dataStore

import com.norrivan.domain.model.MenuItem
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector

class MenuItemsCollector(private val downstream: FlowCollector<List<MenuItem>>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null or empty strings emit an empty list, and malformed JSON throws from emit.
        downstream.emit(
            if (!value.isNullOrEmpty())
                Gson().fromJson<List<MenuItem>>(value, MenuItemsTypeToken().type)!!
            else
                listOf()
        )
    }
}
