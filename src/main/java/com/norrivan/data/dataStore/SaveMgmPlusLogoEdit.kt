/*
 * Stores the logo string under MGM_PLUS_LOGO as a preferences edit block.
 */
package com.norrivan.data.dataStore

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveMgmPlusLogoEdit(private val logo: String?) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // A null logo is written as an empty string, so the key is set rather than removed.
        preferences[SettingsDataStoreImpl.MGM_PLUS_LOGO] = (logo ?: "")
    }
}
