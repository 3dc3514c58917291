package com.amazon.avod.sonarclientsdk.controller

/**
 * Container data class to represent the result of a client's CDN ranking request.
 */
data class CdnRankMetadataEntry(
    val latencyInMillis: Long,
    val fragmentUrl: String,
    val httpResponseCode: Int,
)
