/*
 * Converts a CollectionItemEntity from the data layer into the domain CollectionItem, so code
 * downstream never sees the entity's nullable fields. The public map in the companion builds the
 * item field by field and hands the IMDb, descriptive-audio and image blocks to three private
 * helpers. Absent values fall back to fixed defaults: empty strings, zero, empty lists,
 * CollectionItemType.UNKNOWN or an empty Images. The IMDb and descriptive-audio blocks stay null
 * instead. No state is kept between calls.
 */
package com.norrivan.data.entity.mapper

import com.norrivan.data.entity.CollectionItemEntity
import com.norrivan.data.entity.DescriptiveAudioEntity
import com.norrivan.data.entity.ImagesEntity
import com.norrivan.data.entity.ImdbDataEntity
import com.norrivan.data.entity.toDisplayConfiguration
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DescriptiveAudioData
import com.norrivan.domain.model.Hero
import com.norrivan.domain.model.Image16By6
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image2By3
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TitleTreatment
import com.norrivan.domain.model.toWidgetTemplate

/**
 * Has no members of its own, and all the work lives in the companion, so callers need no instance.
 */
class CollectionItemEntityToCollectionItemMapper {

    companion object {
        /**
         * collectionTitle is not read from the entity but copied straight into the result, so
         * leaving it at its default gives an empty title. An entity whose content is null still
         * maps without error. Only type, action and collectionTitle are taken from outside
         * content, and every other field gets its default.
         */
        fun map(collectionItemEntity: CollectionItemEntity, collectionTitle: String = ""): CollectionItem {

            // Nested values are reached through safe calls, so a missing link anywhere in a chain
            // such as content.deepLinks.universal.play ends in the default after ?:. Genres keep
            // only the names that are present: three genre details with one null name yield two
            // strings. trailerUrl comes from hlspath and rating from mpaaRating.
            return CollectionItem(
                id = collectionItemEntity.content?.id ?: "",
                title = collectionItemEntity.content?.title ?: "",
                widgetTemplateType = collectionItemEntity.content?.templateName.toWidgetTemplate(),
                labels = collectionItemEntity.content?.labels ?: emptyList(),
                description = collectionItemEntity.content?.description ?: "",
                displayConfiguration = collectionItemEntity.content?.displayConfiguration.toDisplayConfiguration(),
                synopsis = collectionItemEntity.content?.synopsis ?: "",
                type = collectionItemEntity.type?.uppercase()?.let {
                    // The type is upper-cased before conversion, so "abc" and "ABC" reach
                    // toCollectionItemType as the same text. A null type skips the conversion and
                    // becomes UNKNOWN.
                    it.toCollectionItemType()
                } ?: CollectionItemType.UNKNOWN,
                contentType = collectionItemEntity.content?.type?.uppercase()?.let {
                    // contentType is derived the same way but from content.type, so it can differ
                    // from type, which comes from the outer entity.
                    it.toCollectionItemType()
                } ?: CollectionItemType.UNKNOWN,
                images = collectionItemEntity.content?.images?.let { toImages(it) } ?: Images(),
                trailerUrl = collectionItemEntity.content?.hlspath ?: "",
                navigateDeepLink = collectionItemEntity.content?.deepLinks?.universal?.navigate
                    ?: "",
                playlistId = collectionItemEntity.content?.playlistId ?: "",
                playDeepLink = collectionItemEntity.content?.deepLinks?.universal?.play ?: "",
                action = collectionItemEntity.action ?: "",
                rating = collectionItemEntity.content?.mpaaRating ?: "",
                duration = collectionItemEntity.content?.duration ?: 0.0,
                releaseYear = collectionItemEntity.content?.releaseYear ?: 0,
                years = collectionItemEntity.content?.years ?: "",
                promotionalMessage = collectionItemEntity.content?.promotionalMessage ?: "",
                genres = collectionItemEntity.content?.genreDetails?.mapNotNull { it.name }
                    ?: emptyList(),
                seasonsEpisodesTitle = collectionItemEntity.content?.seasonsEpisodesTitle ?: "",
                shortName = collectionItemEntity.content?.shortName ?: "",
                collectionTitle = collectionTitle,
                imdbData = toDomainImdbData(collectionItemEntity.content?.imdbData),
                descriptiveAudio = toDomainDescriptiveAudioData(collectionItemEntity.content?.descriptiveAudio)
            )
        }

        /**
         * Returns null rather than an empty ImdbData when there is no IMDb block, so callers can
         * tell a missing block from one with blank values.
         */
        private fun toDomainImdbData(
            imdbDataEntity: ImdbDataEntity?
        ): ImdbData? {
            return imdbDataEntity?.let {
                // imdbLogo is renamed to logoUrl, and rating is copied as is with no default
                // applied.
                ImdbData(
                    rating = it.rating,
                    logoUrl = it.imdbLogo
                )
            }
        }

        private fun toDomainDescriptiveAudioData(
            descriptiveAudioEntity: DescriptiveAudioEntity?
        ): DescriptiveAudioData? {
            return descriptiveAudioEntity?.let {
                DescriptiveAudioData(
                    imageUrl = it.logo,
                    isAvailable = it.available
                )
            }
        }

        /**
         * map calls this only when content.images is present, yet every chain still starts with a
         * safe call. Each group copies only the sizes named here, and any missing size becomes an
         * empty string. For example, a poster 2:3 crop with medium "a.jpg" and no large yields
         * medium "a.jpg" and large "".
         */
        private fun toImages(imagesEntity: ImagesEntity?): Images {
            // Each Blur takes the large blurred variant of its own group's 4:3, 16:9 and 16:6
            // crops. Story art's blur therefore reads a 4:3 crop even though no plain 4:3
            // story-art image is copied. Title treatment supplies only its 16:6 medium image.
            return Images(
                storyArt = StoryArt(
                    image16By9 = Image16By9(
                        medium = imagesEntity?.storyArt?.get_16_9()?.medium ?: "",
                        large = imagesEntity?.storyArt?.get_16_9()?.large ?: ""
                    ),
                    image16By6 = Image16By6(
                        medium = imagesEntity?.storyArt?.get_16_6()?.medium ?: "",
                        large = imagesEntity?.storyArt?.get_16_6()?.large ?: "",
                        xlarge = imagesEntity?.storyArt?.get_16_6()?.xlarge ?: ""
                    ),
                    image2By3 = Image2By3(
                        medium = imagesEntity?.storyArt?.get_2_3()?.medium ?: ""
                    ),
                    blur = com.norrivan.domain.model.Blur(
                        image4By3 = Image4By3(
                            large = imagesEntity?.storyArt?.get_4_3()?.variants?.blur?.large ?: ""
                        ),
                        image16By9 = Image16By9(
                            large = imagesEntity?.storyArt?.get_16_9()?.variants?.blur?.large ?: ""
                        ),
                        image16By6 = Image16By6(
                            large = imagesEntity?.storyArt?.get_16_6()?.variants?.blur?.large ?: ""
                        )
                    )
                ),
                poster = Poster(
                    image16By9 = Image16By9(
                        medium = imagesEntity?.poster?.get_16_9()?.medium ?: "",
                        large = imagesEntity?.poster?.get_16_9()?.large ?: ""
                    ),
                    image4By3 = Image4By3(
                        medium = imagesEntity?.poster?.get_4_3()?.medium ?: "",
                        large = imagesEntity?.poster?.get_4_3()?.large ?: ""
                    ),
                    image2By3 = Image2By3(
                        medium = imagesEntity?.poster?.get_2_3()?.medium ?: "",
                        large = imagesEntity?.poster?.get_2_3()?.large ?: ""
                    ),
                    blur = com.norrivan.domain.model.Blur(
                        image4By3 = Image4By3(
                            large = imagesEntity?.poster?.get_4_3()?.variants?.blur?.large ?: ""
                        ),
                        image16By9 = Image16By9(
                            large = imagesEntity?.poster?.get_16_9()?.variants?.blur?.large ?: ""
                        ),
                        image16By6 = Image16By6(
                            large = imagesEntity?.poster?.get_16_6()?.variants?.blur?.large ?: ""
                        )
                    )
                ),
                hero = Hero(
                    image16By9 = Image16By9(
                        large = imagesEntity?.hero?.get_16_9()?.large ?: ""
                    ),
                    image16By6 = Image16By6(
                        large = imagesEntity?.hero?.get_16_6()?.large ?: "",
                        xlarge = imagesEntity?.hero?.get_16_6()?.xlarge ?: ""
                    ),
                    image4By3 = Image4By3(
                        medium = imagesEntity?.hero?.get_4_3()?.medium ?: "",
                        large = imagesEntity?.hero?.get_4_3()?.large ?: ""
                    ),
                    blur = com.norrivan.domain.model.Blur(
                        image4By3 = Image4By3(
                            large = imagesEntity?.hero?.get_4_3()?.variants?.blur?.large ?: ""
                        ),
                        image16By9 = Image16By9(
                            large = imagesEntity?.hero?.get_16_9()?.variants?.blur?.large ?: ""
                        ),
                        image16By6 = Image16By6(
                            large = imagesEntity?.hero?.get_16_6()?.variants?.blur?.large ?: ""
                        )
                    )
                ),
                titleTreatment = TitleTreatment(
                    image16By6 = Image16By6(
                        medium = imagesEntity?.titleTreatment?.get_16_6()?.medium ?: ""
                    )
                )
            )
        }

    }
}
