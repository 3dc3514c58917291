/*
 * Declares a suspending lookup of the episodes for one season id, wrapped in ApiResult.
 */
package com.norrivan.domain.repository.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.Episode

interface EpisodesRepository {
    suspend fun get(seasonId: String): ApiResult<List<Episode>>
}
