/*
 * Jackson-bound description of one subtitle track option: track group, URL, language code, display
 * name, format, type and subtype, all required non-null strings.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class SubtitleUrlLanguageOptionV2(
    @JsonProperty("trackGroupId")
    val trackGroupId: String,
    @JsonProperty("url")
    val url: String,
    @JsonProperty("languageCode")
    val languageCode: String,
    @JsonProperty("displayName")
    val displayName: String,
    @JsonProperty("format")
    val format: String,
    @JsonProperty("type")
    val type: String,
    @JsonProperty("subtype")
    val subtype: String
)
