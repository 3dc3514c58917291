package com.amazon.avod.pesv2.service

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Contains data for a UpdateSession request. This class is used when making the PES UpdateSession
 * request to provide PES with the sessionToken.
 */
data class UpdateSessionRequestData(
        @JsonProperty("sessionToken") val sessionToken: String,
        @JsonProperty("streamInfo") val streamInfo: StreamInfoData) : Serializable
