/*
 * Pairs one multiview entry's layout with its audio and caption tracks, both read from nested JSON
 * objects.
 */
package com.amazon.avod.prs

import com.fasterxml.jackson.annotation.JsonProperty

data class MultiviewContentsMetadata constructor(
    @JsonProperty("layout")
    val layout: MultiviewLayoutMetadata,
    @JsonProperty("tracks")
    val tracks: TracksMetadata
)
