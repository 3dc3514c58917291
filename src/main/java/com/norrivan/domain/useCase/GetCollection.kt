/*
 * Use case contract that maps GetCollectionParams to a Collection wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection

interface GetCollection : UseCase<GetCollectionParams, ApiResult<Collection>>
