/*
 * Converts a season's video extras into domain DetailsExtrasItem values. The public converter
 * copies id and title, and two private helpers choose the images and drop some durations.
 */
@file:JvmName("SeasonsDataRepositoryKt")

package com.norrivan.data.repository.series

import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.series.DetailsExtrasItem
import com.norrivan.epix.now.SeasonsQuery
import com.norrivan.epix.now.type.ImageTypeEnum

/**
 * A null video gives a default DetailsExtrasItem, so every extras entry becomes exactly one item.
 */
internal fun SeasonsQuery.OnVideo?.toDomainExtraExtrasItem(): DetailsExtrasItem =
    this?.let {
        DetailsExtrasItem(
            id = it.id,
            title = it.title,
            duration = handleItemDuration(it.duration1),
            images = mapExtrasImages(it.images),
        )
    } ?: DetailsExtrasItem()

/**
 * Only the first 4:3 poster and the first 16:9 story art image are used. Both are placed under
 * poster, with the story art filling the 16:9 slot. Any slot with no match stays an empty string.
 */
private fun mapExtrasImages(images: List<SeasonsQuery.Image>?): Images {
    var fitImageLocation = ""
    var widthImageLocation = ""
    images?.let { imagesList ->
        val poster4By3Image = imagesList.firstOrNull {
            it.type == ImageTypeEnum.poster && it.aspectRatio == "4_3"
        }
        poster4By3Image?.let {
            fitImageLocation = it.location.orEmpty()
        }
        val storyArt16By9Image = imagesList.firstOrNull {
            it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9"
        }
        storyArt16By9Image?.let {
            widthImageLocation = it.location.orEmpty()
        }
    }
    return Images(
        poster = Poster(
            image16By9 = Image16By9(
                large = widthImageLocation,
            ),
            image4By3 = Image4By3(
                large = fitImageLocation,
            ),
        ),
    )
}

// A duration starting with '0' is treated as missing.
private fun handleItemDuration(duration: String?): String? =
    duration?.let {
        // For example, "045" returns null, while "45" is returned unchanged.
        if (duration.first() != '0') duration else null
    }
