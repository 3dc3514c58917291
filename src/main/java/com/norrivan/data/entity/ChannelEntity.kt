package com.norrivan.data.entity

/**
 * A live channel as the backend's REST channels list returns it, with the title now on air.
 */
data class ChannelEntity(
    val name: String = "",
    val shortName: String = "",
    val logoTransparent: String = "",
    val playlistId: String = "",
    val nowPlaying: CollectionItemEntityContent? = null
)
