/*
 * Repository contract that removes or restores a continue-watching entry by id.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult

interface ContinueWatchingRepository {
    suspend fun remove(id: String): ApiResult<Unit>
    suspend fun restore(id: String): ApiResult<Unit>
}
