package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One trickplay URL entry: the image resolution it serves and its URL. Either may be missing.
 */
data class Url(
    @JsonProperty("resolution")
    val resolution: String?,
    @JsonProperty("url")
    val url: String?
)
