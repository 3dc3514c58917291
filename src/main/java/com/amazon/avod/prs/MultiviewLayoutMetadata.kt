/*
 * Gives frame width and height with a nested LocationMetadata object, all read by Jackson from one
 * JSON object.
 */
package com.amazon.avod.prs

import com.fasterxml.jackson.annotation.JsonProperty

data class MultiviewLayoutMetadata constructor(
    @JsonProperty("frameHeight")
    val frameHeight: Int,
    @JsonProperty("frameWidth")
    val frameWidth: Int,
    @JsonProperty("location")
    val location: LocationMetadata
)
