/*
 * Fetches channels by delegating to the repository's getChannels and returning its ApiResult
 * unchanged, with GetSession passed up to UseCaseImpl.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Channel
import com.norrivan.domain.repository.ChannelsRepository

class GetLiveTvChannelsImpl(
    private val channelsRepository: ChannelsRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<List<Channel>>>(getSession), GetLiveTvChannels {

    override suspend fun execute(params: Unit): ApiResult<List<Channel>> {
        return channelsRepository.getChannels()
    }

}
