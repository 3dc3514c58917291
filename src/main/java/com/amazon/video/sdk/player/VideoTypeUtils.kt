/*
 * Converts a VideoType to the player's ContentType through a fixed bimap whose inverse is copied
 * once into a plain map. Types with no entry fall back to Feature.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.util.Preconditions2
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableBiMap
import com.google.common.collect.ImmutableMap
import com.google.common.collect.ImmutableSet

// Every ContentType except External must be mapped.
@Suppress("UNCHECKED_CAST")
private val PLAYERS_CONTENT_TYPES: ImmutableBiMap<ContentType, VideoType> = Preconditions2.checkFullKeyMappingWithBlocklist(
    ContentType::class.java,
    ImmutableBiMap.of(
        ContentType.Feature, VideoType.VOD,
        ContentType.Trailer, VideoType.Trailer,
        ContentType.LiveStreaming, VideoType.Live,
    ),
    ImmutableSet.of(ContentType.External),
) as ImmutableBiMap<ContentType, VideoType>

/**
 * ImmutableBiMap rejects duplicate values, so each VideoType has at most one ContentType and the
 * inverse is well defined.
 */
private val PLAYERS_CONTENT_TYPES_INVERSE: Map<VideoType, ContentType> = ImmutableMap.builder<VideoType, ContentType>()
        .putAll(PLAYERS_CONTENT_TYPES.inverse()).build()

/**
 * Conversion to players contentType, falling back to Feature for unmapped video types
 */
fun VideoType.toPlayersContentType(): ContentType {
    val videoType = Preconditions.checkNotNull(this, "videoType")
    // LiveLinear has no entry, so it resolves to Feature, while Live resolves to LiveStreaming.
    return PLAYERS_CONTENT_TYPES_INVERSE.get(videoType) ?: ContentType.Feature
}
