/*
 * Gives the contract for fetching the live channel list as a single suspending call whose outcome
 * is an ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Channel
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NowPlaying
import com.norrivan.domain.model.emptyNowPlaying
import com.norrivan.epix.now.ChannelsQuery
import com.norrivan.epix.now.fragment.LiveTvContent

interface ChannelsRepository {
    /**
     * Takes no arguments, so each call asks for the full list.
     */
    suspend fun getChannels(): ApiResult<List<Channel>>
}
