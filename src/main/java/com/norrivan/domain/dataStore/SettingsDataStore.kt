/*
 * Declares storage for app settings, pairing each save call with a suspend getter that returns a
 * Flow of that setting. Most getters emit nullable values, so callers must handle a setting that
 * has no value yet, such as a missing user ID or menu list.
 */
package com.norrivan.domain.dataStore

import com.norrivan.domain.model.DefaultChannel
import com.norrivan.domain.model.MenuItem
import kotlinx.coroutines.flow.Flow

interface SettingsDataStore {
    suspend fun saveMgmPlusLogo(logo: String)
    suspend fun getMgmPlusLogo(): Flow<String?>

    suspend fun saveOvxEnabledStatus(isOvxEnabled: Boolean)
    suspend fun getOvxEnabledStatus(): Flow<Boolean?>

    suspend fun saveStartupVideoUrl(startupVideo: String)
    suspend fun getStartupVideoUrl(): Flow<String?>

    suspend fun getUserId(): Flow<Long?>

    /**
     * Unlike most getters here, this one and the subtitles getter emit a non-null Boolean, so an
     * implementation must supply a value even when none was saved.
     */
    suspend fun getAutoplayTrailerStatus(): Flow<Boolean>

    suspend fun saveSubtitlesEnabledStatus(enabled: Boolean)
    suspend fun getSubtitlesEnabledStatus(): Flow<Boolean>

    suspend fun saveAutoplayTrailerStatus(isEnabled: Boolean)

    suspend fun saveDefaultChannel(channel: DefaultChannel)

    suspend fun getDefaultChannel(): Flow<DefaultChannel?>

    suspend fun saveUserId(userId: Long)

    suspend fun saveAppVersion(appVersion: String)

    suspend fun getAppVersion(): Flow<String?>

    suspend fun saveMenuItems(items: List<MenuItem>)

    suspend fun getMenuItems(): Flow<List<MenuItem>?>
}
