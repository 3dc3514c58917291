/*
 * Contract for loading a recommended Collection by url and resource id.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection

interface GetRecommendedCollection :
    UseCase<GetRecommendedCollectionParams, ApiResult<Collection>>
