/*
 * Use case contract that takes no input and returns watch activity items wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WatchActivityItem

interface GetAmazonWatchActivity : UseCase<Unit, ApiResult<List<WatchActivityItem>>>
