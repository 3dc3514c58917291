/*
 * Holds one audio track's display name, id and language, each read by Jackson from the JSON key of
 * the same name.
 */
package com.amazon.avod.prs

import com.fasterxml.jackson.annotation.JsonProperty

data class AudioMetadata constructor(
    @JsonProperty("displayName")
    val displayName: String,
    @JsonProperty("id")
    val id: String,
    @JsonProperty("language")
    val language: String
)
