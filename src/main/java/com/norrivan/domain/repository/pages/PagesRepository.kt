/*
 * Declares suspending loads of the movies page and the series page, each returning its list of
 * collections wrapped in ApiResult.
 */
package com.norrivan.domain.repository.pages

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.pages.MoviesPageCollection
import com.norrivan.domain.model.pages.SeriesPageCollection

interface PagesRepository {
    suspend fun getMoviesPage(): ApiResult<List<MoviesPageCollection>>
    suspend fun getSeriesPage(): ApiResult<List<SeriesPageCollection>>
}
