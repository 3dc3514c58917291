/*
 * Carries one playback URL's stream properties, each bound by Jackson from the JSON key named in
 * its annotation; every field is nullable, so any key may be null.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The key "isFmmCompatible" binds to the differently cased property isFMMCompatible, and values
 * such as codec, frame rate and dynamic range are kept as plain strings, not enums.
 */
data class UrlMetadata(
        @JsonProperty("bitrateAdaptation")
        val bitrateAdaptation: String?,
        @JsonProperty("videoQuality")
        val videoQuality: String?,
        @JsonProperty("mainContentDurationMs")
        val mainContentDurationMs: Long?,
        @JsonProperty("codec")
        val codec: String?,
        @JsonProperty("dynamicRange")
        val dynamicRange: String?,
        @JsonProperty("embeddedCuepoints")
        val embeddedCuepoints: Boolean?,
        @JsonProperty("frameRate")
        val frameRate: String?,
        @JsonProperty("isFmmCompatible")
        val isFMMCompatible: Boolean?,
        @JsonProperty("streamingProtocol")
        val streamingProtocol: String?,
        @JsonProperty("timedTextRepresentation")
        val timedTextRepresentation: String?,
        @JsonProperty("trickplayRepresentation")
        val trickplayRepresentation: String?)
