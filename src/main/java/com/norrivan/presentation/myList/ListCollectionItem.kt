package com.norrivan.presentation.myList

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.StoryArt
import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity

/**
 * A cached queue/history row back as the list item ListViewModel stored (its image is the story
 * art 16:9 large url). An unknown type becomes UNKNOWN, a non-numeric year 0.
 */
internal fun MyListCollectionItemEntity.toListCollectionItem() = MyListCollectionItem(
    id = id,
    type = CollectionItemType.entries.firstOrNull { it.name == type } ?: CollectionItemType.UNKNOWN,
    title = title,
    images = Images(storyArt = StoryArt(image16By9 = Image16By9(large = image))),
    releaseYear = releaseYear.toIntOrNull() ?: 0,
    years = years,
    rating = rating,
    duration = duration.toIntOrNull(),
    playlistId = playListId
)
