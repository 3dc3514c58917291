package com.norrivan.data.entity

/**
 * Body of GET channels: the live channels in display order.
 */
data class ChannelsResponseEntity(
    val channels: List<ChannelEntity> = emptyList()
)
