package com.amazon.avod.playbackresourcev2.vod

import com.amazon.avod.playbackresourcev2.AuditPingsResponseV2
import com.amazon.avod.playbackresourcev2.PlaybackData
import com.amazon.avod.playbackresourcev2.Prsv2Error
import com.amazon.avod.playbackresourcev2.Sessionization
import com.amazon.avod.playbackresourcev2.XRayFragmentBaseV2
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The response of a VOD playback resources (v2) request. Each requested resource comes back under its own key and
 * may carry a result, an error, or both; [error] is set when the whole request failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VodPlaybackResourcesResponse(
    @JsonProperty("vodPlaybackUrls")
    val vodPlaybackUrls: VodPlaybackUrls?,

    @JsonProperty("playbackData")
    val playbackData: PlaybackData?,

    @JsonProperty("sessionization")
    val sessionization: Sessionization?,

    @JsonProperty("trickplayUrls")
    val trickplayUrls: TrickplayUrls?,

    @JsonProperty("transitionTimecodes")
    val transitionTimecodes: TransitionTimecodes?,

    @JsonProperty("auditPings")
    val auditPing: AuditPingsResponseV2?,

    @JsonProperty("vodXrayMetadata")
    val vodXrayMetadata: XRayFragmentBaseV2?,

    @JsonProperty("timedTextUrls")
    val timedTextUrls: TimedTextUrls?,

    @JsonProperty("globalError")
    val error: Prsv2Error?
)
