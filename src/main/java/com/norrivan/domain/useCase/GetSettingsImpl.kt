/*
 * Returns Settings straight from the repository. The session use case is passed only to the
 * UseCaseImpl base, and execute does not use it.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Settings
import com.norrivan.domain.repository.SettingsRepository

class GetSettingsImpl(
    private val settingsRepository: SettingsRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<Settings>>(getSession = getSession), GetSettings {
    override suspend fun execute(params: Unit): ApiResult<Settings> {
        return settingsRepository.get()
    }
}
