/*
 * Describes one caption track read from JSON by Jackson; unlike audio entries it also carries an
 * integer index.
 */
package com.amazon.avod.prs

import com.fasterxml.jackson.annotation.JsonProperty

data class CaptionMetadata constructor(
    @JsonProperty("displayName")
    val displayName: String,
    @JsonProperty("id")
    val id: String,
    @JsonProperty("index")
    val index: Int,
    @JsonProperty("language")
    val language: String
)
