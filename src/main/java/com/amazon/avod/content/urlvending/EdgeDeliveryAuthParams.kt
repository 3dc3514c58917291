/*
 * Carries the initial access token, its expiry, the access token URL and that URL's optional UTC
 * expiry, bound to JSON property names for Jackson.
 */
package com.amazon.avod.content.urlvending

import com.fasterxml.jackson.annotation.JsonProperty
import javax.annotation.Nonnull

class EdgeDeliveryAuthParams (
        @JsonProperty("initialAccessToken") @get:Nonnull val initialAccessToken: String,
        @JsonProperty("initialAccessTokenExpirationMillis") val initialAccessTokenExpirationMillis: Long,
        @JsonProperty("accessTokenUrl") @get:Nonnull val accessTokenUrl: String,
        @JsonProperty("accessTokenUrlExpirationUTCMillis") val accessTokenUrlExpirationUTCMillis: Long?) {

    /**
     * A failing require throws IllegalArgumentException, so no instance exists with an empty token
     * or URL or an expiry of zero or less.
     */
    init {
        require(initialAccessToken.isNotEmpty()) { "initialAccessToken must not be empty" }
        require(accessTokenUrl.isNotEmpty()) { "accessTokenUrl must not be empty" }
        require(initialAccessTokenExpirationMillis > 0) { "initialAccessTokenExpirationMillis must be positive" }
    }
}
