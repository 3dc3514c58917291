/*
 * Loads the episodes of one season through a GraphQL query and converts each returned node into a
 * domain Episode. Missing fields get defaults, so partial nodes still produce episodes. Images are
 * reduced to three story art slots, and the duration goes through a divide-and-round helper.
 */
package com.norrivan.data.repository.series

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.repository.series.EpisodesRepository
import com.norrivan.epix.now.EpisodesQuery
import com.norrivan.epix.now.type.ImageSizeEnum
import com.norrivan.epix.now.type.ImageTypeEnum
import kotlin.math.roundToInt

class EpisodesDataRepository(
    private val epixApolloClient: EpixApolloClient,
) : EpisodesRepository {
    override suspend fun get(seasonId: String): ApiResult<List<Episode>> {
        val response = epixApolloClient.executeQuery(EpisodesQuery(seasonId = seasonId))
        // A null edges list gives an empty result, and any null edge or null node is dropped by
        // mapNotNull instead of failing the whole list.
        return response.mapToDomainEntity { data ->
            data.episodes.edges?.mapNotNull { it?.node?.toEpisode() } ?: emptyList()
        }
    }

    /**
     * Every nullable field falls back to an empty string, 0 or false, so one Episode is produced
     * for each non-null node whatever fields it lacks.
     */
    private fun EpisodesQuery.Node.toEpisode() = with(this) {
        Episode(
            id = id.orEmpty(),
            movieId = movieId ?: 0,
            numberedTitle = numberedTitle.orEmpty(),
            title = shortTitle.orEmpty(),
            duration = duration?.millisecondsToMinutes() ?: 0,
            description = description.orEmpty(),
            rating = rating?.value.orEmpty(),
            releaseYear = releaseYear ?: 0,
            images = images?.toImages() ?: Images(),
            seasonNumber = seasonNumber ?: 0,
            number = number ?: 0,
            isFree = free ?: false,
            fullTitle = title1.orEmpty(),
        )
    }

    /**
     * Each slot takes the first image matching story art type, that size and that aspect ratio
     * string. A slot with no match, or whose match has no location, becomes an empty string.
     */
    private fun List<EpisodesQuery.Image>.toImages() = Images(
        storyArt = StoryArt(
            image16By9 = Image16By9(
                medium = firstOrNull { it.type == ImageTypeEnum.story_art && it.size == ImageSizeEnum.medium && it.aspectRatio == "16_9" }?.location.orEmpty(),
                large = firstOrNull { it.type == ImageTypeEnum.story_art && it.size == ImageSizeEnum.large && it.aspectRatio == "16_9" }?.location.orEmpty(),
            ),
            image4By3 = Image4By3(
                large = firstOrNull { it.type == ImageTypeEnum.story_art && it.size == ImageSizeEnum.large && it.aspectRatio == "4_3" }?.location.orEmpty(),
            ),
        ),
    )

    /**
     * The value is divided by 60.0 and rounded to the nearest whole number. For example, 150 gives
     * 2.5, which rounds up to 3, and 89 gives about 1.48, which becomes 1.
     */
    private fun Int.millisecondsToMinutes(): Int =
        (this / SECONDS_IN_ONE_MINUTE).roundToInt()

    companion object {
        // A Double, so the division above keeps its fraction before rounding instead of truncating
        // as integer division would.
        private const val SECONDS_IN_ONE_MINUTE = 60.0
    }
}
