/*
 * Declares a suspending lookup of the seasons for one series id, returned inside ApiResult.
 */
package com.norrivan.domain.repository.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.SeasonData

interface SeasonsRepository {
    suspend fun get(seriesId: String): ApiResult<List<SeasonData>>
}
