/*
 * Fetches the watchlist by delegating to the repository's getWatchlist and returning its ApiResult
 * unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WatchlistItem
import com.norrivan.domain.repository.AmazonWatchlistRepository

class GetAmazonWatchlistImpl(
    private val amazonWatchlistRepository: AmazonWatchlistRepository
) : UseCaseImpl<Unit, ApiResult<List<WatchlistItem>>>(), GetAmazonWatchlist {

    override suspend fun execute(params: Unit): ApiResult<List<WatchlistItem>> {
        return amazonWatchlistRepository.getWatchlist()
    }
}
