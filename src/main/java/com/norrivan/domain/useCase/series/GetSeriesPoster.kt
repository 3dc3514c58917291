/*
 * Use-case contract whose ApiResult may hold a null poster String.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.useCase.UseCase

interface GetSeriesPoster : UseCase<String, ApiResult<String?>>
