/*
 * Nullable token fields read from JSON: a URL string, an initial token, and that token's validity
 * in seconds as an Int.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class EdgeDeliveryAccessTokens(
    @param:JsonProperty("accessTokenGetUrl") val accessTokenGetUrl: String?,
    @param:JsonProperty("initialAccessToken") val initialAccessToken: String?,
    @param:JsonProperty("initialAccessTokenSecondsOfValidity") val initialAccessTokenSecondsOfValidity: Int?
)
