/*
 * Holds a TrickplayUrls payload's "result"; its nullable list is read from the JSON key
 * "trickplayUrls".
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList

data class TrickplayUrlsResult(
    @JsonProperty("trickplayUrls")
    val urls: ImmutableList<Url>?)
