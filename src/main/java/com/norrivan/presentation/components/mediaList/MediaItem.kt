/*
 * MediaItem is the flat card model; two mappers build it from CollectionItem and
 * MyListCollectionItem, each taking the medium 16By9 story-art image and turning a null rating
 * into an empty string.
 */
package com.norrivan.presentation.components.mediaList

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.MyListCollectionItem
import kotlin.math.roundToInt

data class MediaItem(
    val id: String,
    val type: CollectionItemType,
    val title: String,
    val image: String,
    val rating: String,
    val releaseYear: Int,
    val years: String,
    val duration: Int,
    val playListId: String
)

/**
 * Other nullable fields become empty strings or zero.
 */
fun MyListCollectionItem.toMediaItem() = MediaItem(
    id = id,
    type = type,
    title = title ?: "",
    image = images.storyArt.image16By9.medium,
    rating = rating ?: "",
    releaseYear = releaseYear ?: 0,
    years = years ?: "",
    duration = (duration ?: 0),
    playListId = playlistId
)

/**
 * duration is divided by 60 and rounded: 5430 gives 90.5, then 91.
 */
fun CollectionItem.toMediaItem() = MediaItem(
    id = id,
    type = type,
    title = title,
    image = images.storyArt.image16By9.medium,
    rating = rating ?: "",
    releaseYear = releaseYear,
    years = years,
    duration = (duration / 60).roundToInt(),
    playListId = "",
    )
