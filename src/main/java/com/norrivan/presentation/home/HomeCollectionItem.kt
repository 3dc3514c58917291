package com.norrivan.presentation.home

import com.norrivan.domain.AspectRatioType
import com.norrivan.domain.CollectionItem
import com.norrivan.domain.CollectionItemType
import com.norrivan.domain.DeviceType
import com.norrivan.domain.DisplayInfo
import com.norrivan.domain.ImageType

class HomeCollectionItem(
    val collectionItem: CollectionItem,
    val displayInfo: DisplayInfo,
    val collectionName: String,
    val deviceType: DeviceType
) {
    val title by lazy {
        collectionItem.title
    }
    val id by lazy {
        collectionItem.id
    }
    /**
     * Computed once on first read. Tablets prefer the poster only when it is non-empty and the
     * item is neither a "play" action nor a VIDEO; otherwise they use story art. Phones follow the
     * mobile display info, with 2:3 posters using the vertical image.
     */
    val image by lazy {
        if (deviceType == DeviceType.TABLET) {
            if (collectionItem.images.posterImage.isNotEmpty() && collectionItem.action != "play" && collectionItem.type != CollectionItemType.VIDEO) collectionItem.images.posterImage else collectionItem.images.storyArtImage
        } else {
            when (displayInfo.mobile.type) {
                ImageType.POSTER -> when (displayInfo.mobile.aspectRatio) {
                    AspectRatioType._2_3 -> collectionItem.images.verticalPosterImage
                    else -> collectionItem.images.posterImage
                }
                ImageType.STORY_ART -> collectionItem.images.storyArtImage
            }
        }
    }
    val trailer by lazy {
        collectionItem.trailerUrl
    }
    val type by lazy {
        collectionItem.type
    }
    /**
     * Titles show on every tablet item, and on phones only in the continue-watching row.
     */
    val isTitleVisible: Boolean by lazy {
        collectionName == CONTINUE_WATCHING_SHORT_NAME || deviceType == DeviceType.TABLET
    }

    companion object {
        const val CONTINUE_WATCHING_SHORT_NAME = "continue_watching"
    }

}
