/*
 * Holds one channel's display data, plus the title and details of what it currently plays, as one
 * immutable value.
 */
package com.norrivan.presentation.liveTv

import com.norrivan.domain.model.CollectionItemType

/**
 * As a data class, items with equal fields compare equal.
 */
data class ChannelItem(
val imageUrl: String,
val name: String,
val shortName: String,
val playlistId: String,
val nowPlayingTitle: String,
val nowPlayingRating: String,
val nowPlayingReleaseYear: String,
val nowPlayingDuration: String,
val nowPlayingMediaId: String,
val type: CollectionItemType
)
