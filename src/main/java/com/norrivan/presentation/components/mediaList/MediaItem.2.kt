package com.norrivan.presentation.components.mediaList

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.MyListCollectionItem

import kotlin.math.roundToInt

/**
 * Missing fields become empty strings or 0, so MediaItem never receives null here.
 */
fun MyListCollectionItem.toMediaItem() = MediaItem(
    id = id,
    type = type,
    title = title ?: "",
    image = image ?: "",
    rating = rating ?: "",
    releaseYear = releaseYear ?: 0,
    years = years ?: "",
    playTimeMinutes = (duration ?: 0),
    playListPosition= playListId ?: ""
)

fun CollectionItem.toMediaItem() = MediaItem(
    id = id,
    type = type,
    title = title,
    image = images.storyArt.image16By9.medium,
    rating = rating ?: "",
    releaseYear = releaseYear,
    years = years,
    playTimeMinutes = (duration / 60).roundToInt(),
    playListPosition = "",
    )
