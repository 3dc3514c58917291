/*
 * Adapts a flow of stored preferences into a flow of the raw menu-items string, forwarding each
 * snapshot's value to the wrapped collector.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MenuItemsRawCollector(private val collector: FlowCollector<String?>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences){

        val encodedList = value[SettingsDataStoreImpl.MENU_ITEMS]

        // Passes the stored value on undecoded. It is null when MENU_ITEMS is absent.
        collector.emit(encodedList)


    }
}
