/*
 * Persists in-app update prompt state (last dismissed version and time, last flexible prompt time,
 * and the version whose priority-2 prompt was shown) in one Preferences DataStore. Each getter
 * switches to the IO dispatcher, reads the first snapshot of the store's data flow and returns the
 * stored value, or 0 when the key was never written. Each setter replaces one key inside an edit
 * transaction and leaves the other keys untouched.
 */
package com.norrivan.presentation.updates

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class InAppUpdatesDataStoreImpl(
    private val context: Context
) : InAppUpdatesDataStore {

    companion object {
        /**
         * The delegate lives in the companion so every instance resolves to the same DataStore for
         * this file name, since DataStore does not allow two active instances on one file.
         */
        private val Context.updateDataStore by preferencesDataStore(
            name = "inAppUpdatesDataStore"
        )

        /**
         * Version keys hold Int and time keys hold Long. Renaming a key orphans values already
         * stored under the old name.
         */
        private val KEY_LAST_DISMISSED_VERSION = intPreferencesKey("last_dismissed_version")
        private val KEY_LAST_DISMISSED_TIME = longPreferencesKey("last_dismissed_time")
        private val KEY_LAST_FLEXIBLE_SHOWN_TIME = longPreferencesKey("last_flexible_shown_time")
        private val KEY_PRIORITY_2_SHOWN_VERSION = intPreferencesKey("priority_2_shown_version")
    }

    override suspend fun getLastDismissedVersion(): Int = withContext(Dispatchers.IO) {
        // firstOrNull takes one current snapshot instead of collecting. The outer fallback applies
        // only if the flow completes without emitting.
        context.updateDataStore.data
            .map { preferences ->
                preferences[KEY_LAST_DISMISSED_VERSION] ?: 0
            }
            .firstOrNull() ?: 0
    }

    override suspend fun setLastDismissedVersion(version: Int) {
        withContext(Dispatchers.IO) {
            context.updateDataStore.edit { preferences ->
                preferences[KEY_LAST_DISMISSED_VERSION] = version
            }
        }
    }

    override suspend fun getLastDismissedTime(): Long = withContext(Dispatchers.IO) {
        context.updateDataStore.data
            .map { preferences ->
                preferences[KEY_LAST_DISMISSED_TIME] ?: 0L
            }
            .firstOrNull() ?: 0L
    }

    override suspend fun setLastDismissedTime(timeMillis: Long) {
        withContext(Dispatchers.IO) {
            context.updateDataStore.edit { preferences ->
                preferences[KEY_LAST_DISMISSED_TIME] = timeMillis
            }
        }
    }

    override suspend fun getLastFlexibleShownTime(): Long = withContext(Dispatchers.IO) {
        context.updateDataStore.data
            .map { preferences ->
                preferences[KEY_LAST_FLEXIBLE_SHOWN_TIME] ?: 0L
            }
            .firstOrNull() ?: 0L
    }

    override suspend fun setLastFlexibleShownTime(timeMillis: Long) {
        withContext(Dispatchers.IO) {
            context.updateDataStore.edit { preferences ->
                preferences[KEY_LAST_FLEXIBLE_SHOWN_TIME] = timeMillis
            }
        }
    }

    override suspend fun hasPriority2ShownForVersion(version: Int): Boolean = withContext(Dispatchers.IO) {
        val shownVersion = context.updateDataStore.data
            .map { preferences ->
                preferences[KEY_PRIORITY_2_SHOWN_VERSION] ?: 0
            }
            .firstOrNull()
        // Only one version is kept. After setPriority2ShownForVersion(42), asking about 42 gives
        // true and 43 gives false until 43 is recorded, which replaces 42.
        shownVersion == version
    }

    override suspend fun setPriority2ShownForVersion(version: Int) {
        withContext(Dispatchers.IO) {
            context.updateDataStore.edit { preferences ->
                preferences[KEY_PRIORITY_2_SHOWN_VERSION] = version
            }
        }
    }
}
