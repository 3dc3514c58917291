/*
 * Jackson-bound model of one CDN entry that flattens into v1 SyeCdn objects, one per frontend URL.
 */
package com.amazon.avod.playbackresourcev2

import com.amazon.atvplaybackresource.SyeCdn
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList

/**
 * One SyE CDN of the PRSv2 SyE URL resource: the CDN's name, channel and token, and its frontend
 * URLs. Every field is nullable, so a JSON object missing a key still deserializes.
 */
data class SyeCdnV2(
        @JsonProperty("name") val name: String?,
        @JsonProperty("channelId") val channelId: String?,
        @JsonProperty("token") val token: String?,
        @JsonProperty("frontendUrls") val frontendUrls: List<SyeFrontendUrlV2>?) {

    /**
     * Expands this CDN into one v1 [SyeCdn] per frontend URL, in order; no frontend URLs gives an
     * empty list.
     */
    fun transformToSyeCdnList(): ImmutableList<SyeCdn> {
        val cdns = ImmutableList.builder<SyeCdn>()
        // A null frontendUrls skips the loop and gives the empty list. Nulls in the other fields
        // are passed to the builder unchanged.
        frontendUrls?.forEach { frontendUrl ->
            val builder = SyeCdn.Builder()
            // name, channelId and token repeat in every built SyeCdn, and only urlSetId and
            // frontendUrl differ, so two URLs give two entries sharing one token.
            builder.cdnName = name
            builder.urlSetId = frontendUrl.urlSetId
            builder.frontendUrl = frontendUrl.frontendUrl
            builder.channelId = channelId
            builder.token = token
            cdns.add(builder.build())
        }
        return cdns.build()
    }
}
