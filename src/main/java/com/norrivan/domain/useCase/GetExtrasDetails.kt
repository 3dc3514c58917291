/*
 * Use case contract that takes a string key and returns extras details wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ExtrasDetails

interface GetExtrasDetails : UseCase<String, ApiResult<ExtrasDetails>>
