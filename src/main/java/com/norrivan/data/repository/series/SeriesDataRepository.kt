/*
 * Turns series query responses from the Apollo client into domain Series objects and poster URLs.
 * get runs SeriesQuery, sorts credits into cast and crew, and fills a Series from the query
 * fields, using empty strings where text is missing. Private helpers pick images by type, aspect
 * ratio and variant, join the first two genres, convert IMDb data and build extras items.
 * getPoster runs a lighter query and returns only the first image location. The repository holds
 * no state of its own beyond the injected client.
 */
package com.norrivan.data.repository.series

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.Blur
import com.norrivan.domain.model.Hero
import com.norrivan.domain.model.Image16By6
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Person
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TitleTreatment
import com.norrivan.domain.model.series.DetailsExtrasItem
import com.norrivan.domain.model.series.Series
import com.norrivan.domain.repository.series.SeriesRepository
import com.norrivan.epix.now.SeriesPosterQuery
import com.norrivan.epix.now.SeriesQuery
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum

class SeriesDataRepository(private val epixApolloClient: EpixApolloClient) : SeriesRepository {

    override suspend fun get(id: String): ApiResult<Series> {
        return epixApolloClient.executeQuery(SeriesQuery(id)).mapToDomainEntity { seriesData ->
            seriesData.series.run {
                val actors = mutableListOf<Person>()
                val crew = mutableListOf<Person>()
                // onActor is checked before onCrew, so a credit carrying both goes only to actors,
                // and a credit with neither is dropped; null credits leave both lists empty.
                credits?.forEach {
                    when {
                        it.onActor != null -> actors.add(Person(it.onActor.name, it.onActor.role))
                        it.onCrew != null -> crew.add(Person(it.onCrew.name, it.onCrew.role))
                    }
                }

                // Nullable text fields fall back to "", while extras stays null when the query has
                // none; each extra whose onVideo is null becomes a default DetailsExtrasItem.
                Series(
                    id = this.id,
                    shortName = shortName ?: "",
                    amazonId = amazonContentId,
                    title = title,
                    labels = labels.map { it.text },
                    genres = buildGenres(genres),
                    seasonsEpisodesTitle = seasonsEpisodesTitle ?: "",
                    promotionalMessage = promotionalMessage ?: "",
                    mpaaRating = mpaaRating ?: "",
                    synopsis = shortDescription ?: "",
                    trailerPlaylistId = trailer?.id,
                    imdbData = imdbData.toDomainImdbData(),
                    widgetRefId = widgetRef?.id,
                    images = mapImages(images),
                    years = airDates.displayValue ?: "",
                    cast = actors,
                    crew = crew,
                    descriptiveAudioIconUrl = descriptiveAudio.run { if (!available) "" else logo },
                    extras = extras?.map { it.onVideo.toDomainExtraExtrasItem() }
                )
            }
        }
    }

    override suspend fun getPoster(id: String): ApiResult<String> {
        return epixApolloClient.executeQuery(SeriesPosterQuery(id)).mapToDomainEntity {
            it.series.run {
                // An empty image list gives "" rather than null, so callers get a successful
                // result with no URL.
                images.firstOrNull()?.location ?: ""
            }
        }
    }

    /**
     * Each slot takes the first image in list order whose type, aspect-ratio string (such as
     * "16_9") and variant all match; with no match the slot gets "".
     */
    private fun mapImages(images: List<SeriesQuery.Image>) = Images(
        storyArt = StoryArt(
            image16By9 = Image16By9(
                large = images.firstOrNull {
                    it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.default_
                }?.location ?: ""
            ),
            image4By3 = Image4By3(
                large = images.firstOrNull {
                    it.type == ImageTypeEnum.story_art && it.aspectRatio == "4_3" && it.variant == ImageVariantEnum.default_
                }?.location ?: ""
            ),
            blur = Blur(
                image16By9 = Image16By9(
                    large = images.firstOrNull {
                        it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.blur
                    }?.location ?: ""
                )
            )
        ),
        hero = Hero(
            image16By6 = Image16By6(
                large = images.firstOrNull {
                    it.type == ImageTypeEnum.hero && it.aspectRatio == "16_6" && it.variant == ImageVariantEnum.default_
                }?.location ?: ""
            ),
            image16By9 = Image16By9(
                large = images.firstOrNull {
                    it.type == ImageTypeEnum.hero && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.default_
                }?.location ?: ""
            ),
            blur = Blur(
                image16By9 = Image16By9(
                    large = images.firstOrNull {
                        // This uses the same story_art 16_9 blur filter as storyArt.blur above, so
                        // both blur fields hold the same location.
                        it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.blur
                    }?.location ?: ""
                ),
                image16By6 = Image16By6(
                    large = images.firstOrNull {
                        it.type == ImageTypeEnum.hero && it.aspectRatio == "16_6" && it.variant == ImageVariantEnum.blur
                    }?.location ?: ""
                )
            )
        ),
        titleTreatment = TitleTreatment(
            image16By6 = Image16By6(
                images.firstOrNull {
                    it.type == ImageTypeEnum.title_treatment && it.aspectRatio == "16_6" && it.variant == ImageVariantEnum.default_
                }?.location ?: ""
            )
        )
    )

    private fun SeriesQuery.ImdbData.toDomainImdbData(): ImdbData? {
        // A missing rating makes the whole ImdbData null, so imdbLogo is dropped as well.
        return rating?.let { r ->
            ImdbData(
                rating = r.toDouble(),
                logoUrl = imdbLogo
            )
        }
    }

    /**
     * Only the first two genres are used, joined by a bullet. For example, Drama, Crime, Thriller
     * gives "Drama • Crime"; an empty or null first name with Crime gives "Crime"; an empty list
     * gives "".
     */
    private fun buildGenres(genres: List<SeriesQuery.Genre>): String {
        var value = ""
        val g1 = genres.getOrNull(0)?.name
        val g2 = genres.getOrNull(1)?.name

        if (!g1.isNullOrEmpty()) {
            value += g1
        }

        if (!g2.isNullOrEmpty()) {
            value += if (g1.isNullOrEmpty())
                g2
            else
                " \u2022 $g2"
        }

        return value
    }

    /**
     * A null OnVideo maps to a default DetailsExtrasItem instead of being skipped, so the extras
     * list keeps one entry per input item.
     */
    private fun SeriesQuery.OnVideo?.toDomainExtraExtrasItem(): DetailsExtrasItem =
        this?.run {
            DetailsExtrasItem(
                id = id,
                title = title,
                duration = handleItemDuration(duration1),
                images = mapExtrasImages(images)
            )
        } ?: DetailsExtrasItem()

    /**
     * Variant is not checked here, so the first story_art 16_9 or poster 4_3 image wins whatever
     * its variant; the 16:9 slot reads story_art while the 4:3 slot reads poster.
     */
    private fun mapExtrasImages(images: List<SeriesQuery.Image1>) = Images(
        poster = Poster(
            image16By9 = Image16By9(
                large = images.firstOrNull {
                    it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9"
                }?.location ?: ""
            ),
            image4By3 = Image4By3(
                large = images.firstOrNull {
                    it.type == ImageTypeEnum.poster && it.aspectRatio == "4_3"
                }?.location ?: ""
            )
        )
    )

    /**
     * Returns null when the duration is missing or starts with '0', so the row is not rendered.
     */
    private fun handleItemDuration(duration: String?): String? {
        if (duration == null) return null
        // Only the first character is tested. For example, "0:45" gives null, while "12 min" is
        // returned unchanged.
        return if (duration.first() == '0') null else duration
    }
}
