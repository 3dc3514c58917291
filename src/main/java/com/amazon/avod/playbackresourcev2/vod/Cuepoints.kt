/*
 * JSON-bound pair of an encoded manifest string and a pause behavior, both nullable.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class Cuepoints(
    @param:JsonProperty("encodedManifest") val encodedManifest: String?,
    @param:JsonProperty("pauseBehavior") val pauseBehavior: String?
)
