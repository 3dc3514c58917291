/*
 * Fetches the recommendations for one playlist and turns each network item into a domain
 * RecommendationItem. The current session token is read from the session data store. It is sent
 * with the playlist id to the data source through executeApiRequest, and the result is converted
 * with mapToDomainEntity. Optional fields that are missing become empty strings or zero, so the
 * domain model never holds nulls for them.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.mapper.toCollectionItemType
import com.norrivan.data.source.RecommendationsDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.repository.RecommendationRepository
import kotlinx.coroutines.flow.firstOrNull
import kotlin.math.roundToInt

class RecommendationDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val recommendationsDataSource: RecommendationsDataSource
) : RecommendationRepository {
    override suspend fun getRecommendations(playlistId: String): ApiResult<List<RecommendationItem>> {
        // Only the first value of the token flow is taken; if the flow emits nothing or null, an
        // empty token is sent instead of failing.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val apiResult =
            executeApiRequest { recommendationsDataSource.getRecommendations(sessionToken, playlistId) }
        return apiResult.mapToDomainEntity {
            // The duration is divided by 60 and rounded: 5430 gives 90.5, and roundToInt rounds
            // that up to 91. The type is upper-cased before toCollectionItemType maps it.
            it.recommendations.items.map { result ->
                RecommendationItem(
                    id = result.content.id,
                    title =  result.content.title,
                    images = Images(
                        storyArt = StoryArt(image16By9 = Image16By9(medium = result.content.images.storyArt._16_9?.medium ?: "")),
                        poster = Poster(image16By9 = Image16By9(medium = result.content.images.poster._16_9?.medium ?: ""))
                    ),
                    rating = result.content.mpaaRating ?: "",
                    releaseYear = result.content.releaseYear ?: 0,
                    duration = (result.content.duration / 60f).roundToInt(),
                    type = result.type.uppercase().toCollectionItemType(),
                    playlistId = result.content.playlistId ?: "",
                    years = result.content.years ?: ""

                )
            }
        }
    }
}
