package com.norrivan.presentation.components.mediaList

import com.norrivan.domain.model.CollectionItemType

/**
 * As a data class, equality and copy cover all nine fields, playListId included.
 */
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
