/*
 * Turns a DefaultChannel into a JSON string with Gson and stores it under DEFAULT_CHANNEL when
 * applied as a preferences edit.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences
import com.norrivan.domain.model.DefaultChannel
import com.google.gson.Gson

internal class SaveDefaultChannelEdit(private val channel: DefaultChannel) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // A new Gson instance is built on each invocation.
        preferences[SettingsDataStoreImpl.DEFAULT_CHANNEL] = Gson().toJson(channel)
    }
}
