/*
 * Stores user and app settings in a Preferences DataStore file named "settings" and exposes each
 * setting as a Flow. Each setting has a save method that writes one key inside an edit transaction
 * and a getter that maps the store's data stream to that key. Scalars are stored as they are, menu
 * items as one JSON string, and the default channel as its value text. Every instance shares one
 * store, because the DataStore delegate is declared once in the companion object.
 */
package com.norrivan.data.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.model.DefaultChannel
import com.norrivan.domain.model.MenuItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SettingsDataStoreImpl(val context: Context) : SettingsDataStore {
    override suspend fun saveAppVersion(appVersion: String) {
        withContext(Dispatchers.IO) {
            context.settingsDataStore.edit { it[APP_VERSION] = appVersion }
        }
    }

    override suspend fun getAppVersion(): Flow<String?> {
        // Emits null until a version has been saved; because the store's data stream emits on
        // every write, this also re-emits when an unrelated key changes.
        return context.settingsDataStore.data.map { it[APP_VERSION] }
    }

    override suspend fun saveOvxEnabledStatus(isOvxEnabled: Boolean) {
        withContext(Dispatchers.IO) {
            context.settingsDataStore.edit { it[IS_OVX_ENABLED] = isOvxEnabled }
        }
    }

    override suspend fun getOvxEnabledStatus(): Flow<Boolean> {
        // A missing key reads as true, so the feature counts as enabled until false is saved
        // explicitly.
        return context.settingsDataStore.data.map { it[IS_OVX_ENABLED] ?: true }
    }

    override suspend fun saveMgmPlusLogo(logo: String) {
        withContext(Dispatchers.IO) {
            context.settingsDataStore.edit { it[MGM_PLUS_LOGO] = logo }
        }
    }

    override suspend fun getMgmPlusLogo(): Flow<String?> {
        return context.settingsDataStore.data.map { it[MGM_PLUS_LOGO] }
    }

    override suspend fun saveStartupVideoUrl(startupVideo: String) {
        withContext(Dispatchers.IO) {
            context.settingsDataStore.edit { it[STARTUP_VIDEO_URL] = startupVideo }
        }
    }

    override suspend fun getStartupVideoUrl(): Flow<String?> {
        return context.settingsDataStore.data.map { it[STARTUP_VIDEO_URL] }
    }

    override suspend fun saveAutoplayTrailerStatus(isEnabled: Boolean) {
        // edit is a suspend call that applies the block atomically and returns once the new
        // preferences are persisted.
        context.settingsDataStore.edit { it[ENABLE_AUTOPLAY_TRAILER] = isEnabled }
    }

    override suspend fun getAutoplayTrailerStatus(): Flow<Boolean> {
        // Same default-to-true rule as the other boolean getters.
        return context.settingsDataStore.data.map { it[ENABLE_AUTOPLAY_TRAILER] ?: true }
    }

    override suspend fun getSubtitlesEnabledStatus(): Flow<Boolean> {
        return context.settingsDataStore.data.map { it[SUBTITLES_ENABLED] ?: true }
    }

    override suspend fun saveSubtitlesEnabledStatus(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            context.settingsDataStore.edit { it[SUBTITLES_ENABLED] = enabled }
        }
    }

    override suspend fun saveUserId(userId: Long) {
        context.settingsDataStore.edit { it[USER_ID] = userId }
    }

    override suspend fun getUserId(): Flow<Long?> {
        return context.settingsDataStore.data.map { it[USER_ID] }
    }

    override suspend fun saveMenuItems(items: List<MenuItem>) {
        withContext(Dispatchers.IO) {
            // The whole list becomes one JSON string, for example an empty list is stored as "[]",
            // so each save replaces the previous list entirely.
            context.settingsDataStore.edit { it[MENU_ITEMS] = Json.encodeToString(items) }
        }
    }

    override suspend fun getMenuItems(): Flow<List<MenuItem>?> {
        // The JSON is decoded again on every emission; stored text that isn't a valid
        // List<MenuItem> makes decodeFromString throw inside the flow.
        return context.settingsDataStore.data.map { preferences ->
            preferences[MENU_ITEMS]?.let { Json.decodeFromString<List<MenuItem>>(it) }
        }
    }

    override suspend fun saveDefaultChannel(channel: DefaultChannel) {
        withContext(Dispatchers.IO) {
            // Only channel.value is stored, and it is read back through DefaultChannel.fromString.
            context.settingsDataStore.edit { it[DEFAULT_CHANNEL] = channel.value }
        }
    }

    override suspend fun getDefaultChannel(): Flow<DefaultChannel?> {
        return context.settingsDataStore.data.map {
            val channel = it[DEFAULT_CHANNEL]
            // Yields null when no channel was saved; otherwise the result is whatever fromString
            // returns for the stored text.
            channel?.let {
                DefaultChannel.fromString(channel)
            }
        }
    }

    companion object {
        /**
         * preferencesDataStore creates the DataStore lazily on first access and then reuses it, so
         * all reads and writes here go through one instance for the "settings" file.
         */
        private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore("settings")

        // Settings data
        val APP_VERSION = stringPreferencesKey("app_version")
        val IS_OVX_ENABLED = booleanPreferencesKey("is_ovx_enabled")
        val MGM_PLUS_LOGO = stringPreferencesKey("mgm_plus_logo")
        val STARTUP_VIDEO_URL = stringPreferencesKey("startup_video_url")
        /**
         * The stored key name is "enable_trailer"; renaming any key string here would leave
         * previously saved values unreadable.
         */
        val ENABLE_AUTOPLAY_TRAILER = booleanPreferencesKey("enable_trailer")
        val SUBTITLES_ENABLED = booleanPreferencesKey("subtitles_enabled")
        val USER_ID = longPreferencesKey("user_id")
        val MENU_ITEMS = stringPreferencesKey("menu_items")
        val DEFAULT_CHANNEL = stringPreferencesKey("default_channel")
    }
}
