/*
 * The JsonProperty names map the JSON strings PVExchangeV1, Static and Transparent to these three
 * constants.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

enum class EdgeDeliveryAuthorizationScheme {
    @JsonProperty("PVExchangeV1")
    PV_EXCHANGE_V1,

    @JsonProperty("Static")
    STATIC,

    @JsonProperty("Transparent")
    TRANSPARENT
}
