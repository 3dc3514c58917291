/*
 * Jackson-bound URLs: a required manifest and an optional ads tracking endpoint.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

data class Urls(
        @JsonProperty("adsTrackingEndpoint") val adsTrackingEndpoint: String?,
        @JsonProperty("manifest") val manifest: ManifestUrl
)
