/*
 * Decides whether the splash video should play by comparing the app version string passed in with
 * the one stored in settings.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.dataStore.SettingsDataStore
import kotlinx.coroutines.flow.first

class GetShouldShowSplashVideoImpl(
    private val settingsDataStore: SettingsDataStore,
) : UseCaseImpl<String, Boolean>(), GetShouldShowSplashVideo {
    override suspend fun execute(params: String): Boolean {
        // first() suspends until the store emits a value, then reads only that first value.
        val cachedVersion = settingsDataStore.getAppVersion().first()

        // Saving the new version here means the splash plays once per version string; later calls
        // with it return false.
        return if (cachedVersion != params) {
            settingsDataStore.saveAppVersion(params)
            true
        } else {
            false
        }
    }
}
