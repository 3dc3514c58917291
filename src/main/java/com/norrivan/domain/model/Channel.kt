package com.norrivan.domain.model

/**
 * Represents a channel.
 */
data class Channel(
    val id: String,
    val name: String,
    val shortName: String,
    val logo: String,
    val nextItemStartTime: Long = 0,
    val nowPlaying: NowPlaying
)

/**
 * Creates an empty NowPlaying instance.
 */
fun emptyNowPlaying() = NowPlaying(
    CollectionItemType.UNKNOWN,
    "",
    "",
    "",
    "",
    "",
    0.0
)
