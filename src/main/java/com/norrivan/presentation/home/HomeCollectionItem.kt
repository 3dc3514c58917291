package com.norrivan.presentation.home

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DeviceType
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType

class HomeCollectionItem(
    val collectionItem: CollectionItem,
    val displayInfo: DisplayConfiguration,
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
     * phone display configuration, with focus rows (2:3 posters) using the vertical image.
     */
    val image by lazy {
        if (deviceType == DeviceType.TABLET) {
            if (collectionItem.images.poster.image16By9.large.isNotEmpty() && collectionItem.action != "play" && collectionItem.type != CollectionItemType.VIDEO) collectionItem.images.poster.image16By9.large else collectionItem.images.storyArt.image16By9.large
        } else {
            when (displayInfo.phone.imageType) {
                ImageType.POSTER -> when (displayInfo.phone.displayType) {
                    DisplayType.FOCUS -> collectionItem.images.poster.image2By3.large
                    else -> collectionItem.images.poster.image16By9.large
                }
                else -> collectionItem.images.storyArt.image16By9.large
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
