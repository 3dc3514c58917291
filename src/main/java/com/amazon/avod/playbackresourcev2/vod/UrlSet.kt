package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One url set of a VOD title: the manifest url on one CDN and origin, where the set fails over to for each failover
 * type, and the edge delivery authorization of the CDN, if any.
 */
data class UrlSet(
    @JsonProperty("urlSetId")
    val urlSetId: String,
    @JsonProperty("url")
    val url: String,
    @JsonProperty("cdn")
    val cdn: String?,
    @JsonProperty("origin")
    val origin: String?,
    @JsonProperty("failover")
    val failover: Map<String, Failover?> = emptyMap(),
    @JsonProperty("edgeDeliveryAuthorization")
    val edgeDeliveryAuthorization: EdgeDeliveryAuthorization?
)
