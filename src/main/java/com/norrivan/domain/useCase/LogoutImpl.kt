/*
 * Deletes the session through the repository. Only when that succeeds does it invalidate the
 * cached session and reset the stored OVX flag to false.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.repository.SessionRepository

import kotlin.Unit

class LogoutImpl(
    private val sessionRepository: SessionRepository,
    private val settingsDataSession: SettingsDataStore,
    private val getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<Unit>>(), Logout {
    override suspend fun execute(params: Unit): ApiResult<Unit> {
        val result = sessionRepository.delete()
        
        // On failure nothing local changes, so the cached session and the stored flag stay as they
        // were.
        if (result is ApiResult.Success) {
            getSession.invalidate()
            settingsDataSession.saveOvxEnabledStatus(false)
        }

        return result
    }
}
