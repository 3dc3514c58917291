/*
 * Use case contract that maps HomeCollectionsParams to a list of HomeCollection wrapped in
 * ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.HomeCollection

interface GetHomeCollections : UseCase<HomeCollectionsParams, ApiResult<List<HomeCollection>>>
