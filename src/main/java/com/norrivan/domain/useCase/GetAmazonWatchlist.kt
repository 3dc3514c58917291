/*
 * Use case contract that takes no input and returns watchlist items wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WatchlistItem

interface GetAmazonWatchlist : UseCase<Unit, ApiResult<List<WatchlistItem>>>
