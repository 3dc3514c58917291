/*
 * Holds one manifest URL entry from a playback resources response, built by Jackson from JSON.
 * Each constructor parameter is bound to the JSON key of the same name through its JsonProperty
 * annotation. Only url is required, and edgeDeliveryAuthorization is the one nested object. Every
 * other field is nullable, so keys that are absent from the JSON come through as null.
 */
package com.amazon.avod.playbackresourcev2

import com.amazon.avod.playbackresourcev2.vod.EdgeDeliveryAuthorization
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Being a data class, equals, hashCode and copy compare or copy every field,
 * edgeDeliveryAuthorization included. Most fields, such as startTime and frameRate, stay raw
 * strings. Only bitrate, duration, resolutionHeight, resolutionWidth and isFmmCompatible are
 * typed. Because url is a non-nullable String, JSON whose url is missing or null cannot produce an
 * instance, and deserialization fails.
 */
data class ManifestUrl(
    @param:JsonProperty("livePlaybackStreamId") val livePlaybackStreamId: String?,
    @param:JsonProperty("subtitleRepresentation") val subtitleRepresentation: String?,
    @param:JsonProperty("videoQuality") val videoQuality: String?,
    @param:JsonProperty("fragmentRepresentation") val fragmentRepresentation: String?,
    @param:JsonProperty("contiguityType") val contiguityType: String?,
    @param:JsonProperty("audioTrackId") val audioTrackId: String?,
    @param:JsonProperty("origin") val origin: String?,
    @param:JsonProperty("startTime") val startTime: String?,
    @param:JsonProperty("cdnOrigin") val cdnOrigin: String?,
    @param:JsonProperty("streamingTechnology") val streamingTechnology: String?,
    @param:JsonProperty("compressionStandard") val compressionStandard: String?,
    @param:JsonProperty("audioFormat") val audioFormat: String?,
    /**
     * The video bitrate for the manifest url.
     */
    @param:JsonProperty("bitrate") val bitrate: Int?,
    @param:JsonProperty("duration") val duration: Long?,
    @param:JsonProperty("dynamicAdInsertion") val dynamicAdInsertion: String?,
    @param:JsonProperty("lookbackWindow") val lookbackWindow: String?,
    @param:JsonProperty("dynamicRange") val dynamicRange: String?,
    @param:JsonProperty("segmentListRepresentation") val segmentListRepresentation: String?,
    @param:JsonProperty("cdn") val cdn: String?,
    @param:JsonProperty("encodingVersion") val encodingVersion: String?,
    @param:JsonProperty("bitrateAdaption") val bitrateAdaption: String?,
    /**
     * The video resolution height for the manifest url.
     */
    @param:JsonProperty("resolutionHeight") val resolutionHeight: Int?,
    /**
     * The video resolution width for the manifest url.
     */
    @param:JsonProperty("resolutionWidth") val resolutionWidth: Int?,
    @param:JsonProperty("frameRate") val frameRate: String?,
    @param:JsonProperty("drm") val drm: String?,
    @param:JsonProperty("isFmmCompatible") val isFmmCompatible: Boolean?,
    @param:JsonProperty("midasRegion") val midasRegion: String?,
    @param:JsonProperty("url") val url: String,
    @param:JsonProperty("edgeDeliveryAuthorization")
    val edgeDeliveryAuthorization: EdgeDeliveryAuthorization?
)
