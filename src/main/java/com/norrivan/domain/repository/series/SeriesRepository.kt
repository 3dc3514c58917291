/*
 * Declares suspending lookups of one series by id and of its poster, where a successful poster
 * result may hold null.
 */
package com.norrivan.domain.repository.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.Series

interface SeriesRepository {
    suspend fun get(id: String): ApiResult<Series>

    suspend fun getPoster(id: String): ApiResult<String?>
}
