package com.norrivan.data.repository.series

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.series.SeasonData
import com.norrivan.domain.repository.series.SeasonsRepository
import com.norrivan.epix.now.SeasonsQuery

class SeasonsDataRepository(
    private val epixApolloClient: EpixApolloClient,
) : SeasonsRepository {
    override suspend fun get(seriesId: String): ApiResult<List<SeasonData>> {
        val response = epixApolloClient.executeQuery(SeasonsQuery(seriesId = seriesId))
        return response.mapToDomainEntity {
            // A null nodes list yields an empty list, but a null season entry is kept as
            // SeasonData with an empty id and title and number 0. Extras stay null when the season
            // or its extras list is null.
            it.seasons.nodes?.map { season ->
                SeasonData(
                    id = season?.id.orEmpty(),
                    title = season?.title.orEmpty(),
                    number = season?.number ?: 0,
                    extras = season?.extras?.map { extra -> extra.onVideo.toDomainExtraExtrasItem() },
                )
            } ?: emptyList()
        }
    }
}
