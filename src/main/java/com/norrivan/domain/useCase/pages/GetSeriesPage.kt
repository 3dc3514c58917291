/*
 * Declares a use case that takes no real input (Unit) and yields an ApiResult of a
 * SeriesPageCollection list.
 */
package com.norrivan.domain.useCase.pages

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.pages.SeriesPageCollection
import com.norrivan.domain.useCase.UseCase

interface GetSeriesPage:UseCase<Unit,ApiResult<List<SeriesPageCollection>>> {

}
