/*
 * Immutable JSON-bound description of one audio track; every field is nullable, so the type
 * accepts responses that omit any of them.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class AudioTrack(
    @param:JsonProperty("audioTrackId") val audioTrackId: String?,
    @param:JsonProperty("displayName") val displayName: String?,
    @param:JsonProperty("languageCode") val languageCode: String?,
    @param:JsonProperty("audioSubtype") val audioSubtype: String?,
    @param:JsonProperty("trackGroupId") val trackGroupId: String?
)
