/*
 * Fetches the channel list with a GraphQL query and turns each returned node into a domain
 * Channel, with the outcome wrapped in an ApiResult by mapToDomainEntity. Each channel's
 * now-playing entry comes from whichever content variant the node carries, mapped by the two
 * private extensions.
 */
package com.norrivan.data.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Channel
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NowPlaying
import com.norrivan.domain.model.emptyNowPlaying
import com.norrivan.domain.repository.ChannelsRepository
import com.norrivan.epix.now.ChannelsQuery
import com.norrivan.epix.now.fragment.LiveTvContent

class ChannelsDataRepository(
    private val epixApolloClient: EpixApolloClient
) : ChannelsRepository {

    override suspend fun getChannels(): ApiResult<List<Channel>> {
        val apolloResponse = epixApolloClient.executeQuery(ChannelsQuery())
        return apolloResponse.mapToDomainEntity {
            // A null nodes list yields an empty list. A null node still becomes a Channel, with
            // empty strings and a zero start time. For now-playing, a movie is tried before an
            // episode, then emptyNowPlaying.
            it.channels.nodes?.map { node ->
                Channel(
                    id = node?.playlistId ?: "",
                    name = node?.name ?: "",
                    shortName = node?.shortName ?: "",
                    logo = node?.logoTransparent ?: "",
                    nextItemStartTime = node?.nextItemStartTime?.toLong() ?: 0L,
                    nowPlaying = node?.nowPlaying?.liveTvContent?.onMovie?.toNowPlaying()
                        ?: node?.nowPlaying?.liveTvContent?.onEpisode?.toNowPlaying()
                        ?: emptyNowPlaying()
                )
            } ?: emptyList()
        }

    }

    /**
     * Episodes take their series' id, not their own. A missing duration becomes 0.0.
     */
    private fun LiveTvContent.OnEpisode.toNowPlaying() = NowPlaying(
        id = series.underlyingId.toString(),
        type = CollectionItemType.SERIES,
        title = title,
        image = images.firstOrNull()?.location ?: "",
        rating = rating.value,
        releaseYear = releaseYear.toString(),
        duration = episodeDuration?.toDouble() ?: 0.0,
    )

    /**
     * Movies use their own id. A missing MPAA rating becomes an empty string.
     */
    private fun LiveTvContent.OnMovie.toNowPlaying() = NowPlaying(
        id = underlyingId.toString(),
        type = CollectionItemType.MOVIE,
        title = title,
        image = images.firstOrNull()?.location ?: "",
        rating = mpaaRating ?: "",
        releaseYear = releaseYear.toString(),
        duration = duration.toDouble(),
    )

}
