/*
 * Use-case contract mapping a String parameter to an ApiResult of Series.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.Series
import com.norrivan.domain.useCase.UseCase

interface GetSeries : UseCase<String, ApiResult<Series>>
