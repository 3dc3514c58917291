/*
 * Fetches Playhead entries for several playlist ids in one suspending call.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Playhead

interface UserStatusRepository {
    suspend fun get(playlistIds: List<String>): ApiResult<List<Playhead>>
}
