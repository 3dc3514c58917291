/*
 * Jackson-bound pair of URL set id and frontend URL, both nullable.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

data class SyeFrontendUrlV2(
        @JsonProperty("urlSetId") val urlSetId: String?,
        @JsonProperty("frontendUrl") val frontendUrl: String?)
