/*
 * Fetches the channel list for the current session and turns each channel entity into a domain
 * Channel. The session token is read from the data store and passed to the data source inside
 * executeApiRequest. mapToDomainEntity then converts the successful response, filling in fallbacks
 * for any missing now-playing details.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ChannelEntity
import com.norrivan.data.entity.mapper.toCollectionItemType
import com.norrivan.data.source.ChannelDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Channel
import com.norrivan.domain.model.NowPlaying
import com.norrivan.domain.repository.ChannelRepository
import kotlinx.coroutines.flow.firstOrNull

class ChannelDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val channelDataSource: ChannelDataSource
) : ChannelRepository {
    override suspend fun getChannels(): ApiResult<List<Channel>> {
        // Only the first emitted token is used; if the flow ends without one, an empty string is
        // sent instead.
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result = executeApiRequest { channelDataSource.get(token) }
        return result.mapToDomainEntity { channelEntityResponse ->
            channelEntityResponse.channels.map { channelItem ->
                channelItem.toChannelMapper()
            }
        }
    }

    /**
     * A channel with no nowPlaying still gets a NowPlaying object: missing fields become empty
     * strings, zero duration or the fixed "Details Unavailable" title, and the type is upper-cased
     * before toCollectionItemType.
     */
    private fun ChannelEntity.toChannelMapper(): Channel {
        return Channel(
            id = playlistId,
            name = name,
            shortName = shortName,
            logo = logoTransparent,
            nowPlaying = NowPlaying(
                id = nowPlaying?.id ?: "",
                type = nowPlaying?.type?.uppercase().toCollectionItemType(),
                title = nowPlaying?.title ?: "Details Unavailable",
                image = nowPlaying?.images?.storyArt?._16_9?.large ?: "",
                rating = nowPlaying?.mpaaRating ?: "",
                releaseYear = nowPlaying?.releaseYear?.toString() ?: "",
                duration = nowPlaying?.duration ?: 0.0
            )
        )
    }
}
