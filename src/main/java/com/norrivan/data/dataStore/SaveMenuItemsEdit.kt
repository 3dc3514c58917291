/*
 * Turns the whole menu item list into one JSON string with Gson and stores it under MENU_ITEMS,
 * replacing any list stored before.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences
import com.norrivan.domain.model.MenuItem
import com.google.gson.Gson

internal class SaveMenuItemsEdit(private val items: List<MenuItem>) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[SettingsDataStoreImpl.MENU_ITEMS] = Gson().toJson(items)
    }
}
