/*
 * Fetches watch activity by delegating to the repository's getWatchActivity and returning its
 * ApiResult unchanged, success or error alike.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.WatchActivityItem
import com.norrivan.domain.repository.AmazonWatchActivityRepository

class GetAmazonWatchActivityImpl(
    private val amazonWatchActivityRepository: AmazonWatchActivityRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<List<WatchActivityItem>>>(getSession), GetAmazonWatchActivity {

    override suspend fun execute(params: Unit): ApiResult<List<WatchActivityItem>> {
        return amazonWatchActivityRepository.getWatchActivity()
    }
}
