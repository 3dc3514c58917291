/*
 * Declares a suspending fetch of Settings, wrapped in ApiResult for failure handling.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Settings

interface SettingsRepository {
    suspend fun get(): ApiResult<Settings>
}
