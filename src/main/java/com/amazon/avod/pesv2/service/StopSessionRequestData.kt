package com.amazon.avod.pesv2.service

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Contains data for a StopSession request. This class is used when making the PES StopSession
 * request to provide PES with the sessionToken.
 */
data class StopSessionRequestData(
        @JsonProperty("sessionToken") val sessionToken: String,
        @JsonProperty("streamInfo") val streamInfo: StreamInfoData) : Serializable
