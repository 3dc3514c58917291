/*
 * Logs a user in through the user repository. On success it invalidates the cached session and
 * stores the OVX-enabled flag from the returned user. Failures are returned unchanged, with no
 * local side effects.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.repository.UserRepository

class LoginImpl(
    private val userRepository: UserRepository,
    private val settingsDataStore: SettingsDataStore,
    private val getSession: GetSession
) : UseCaseImpl<LoginParams, ApiResult<LoggedInUser>>(getSession),
    Login {
    override suspend fun execute(params: LoginParams): ApiResult<LoggedInUser> {
        val loginResult = userRepository.login(params.email, params.password)

        if (loginResult is ApiResult.Success) {
            // Invalidate session cache immediately so subsequent calls get the new session.
            getSession.invalidate()
            // The flag is only written on success, so a failed login leaves the previously saved
            // value in place.
            val ovxEnabled = loginResult.data.ovxEnabled
            settingsDataStore.saveOvxEnabledStatus(ovxEnabled)
        }

        return loginResult
    }
}
