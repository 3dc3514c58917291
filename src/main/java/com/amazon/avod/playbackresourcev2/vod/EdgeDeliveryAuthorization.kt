/*
 * Pairs an authorization scheme with its access tokens as parsed from JSON; either may be null.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class EdgeDeliveryAuthorization(
    @param:JsonProperty("authorizationScheme") val authorizationScheme: EdgeDeliveryAuthorizationScheme?,
    @param:JsonProperty("accessTokens") val accessTokens: EdgeDeliveryAccessTokens?
)
