package com.amazon.avod.pesv2.service

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Contains data for a StartSession request. This class is used when making the PES StartSession
 * request to provide PES with the required data for starting a session.
 */
data class StartSessionRequestData(
        @JsonProperty("sessionHandoff") val sessionHandoff: String,
        @JsonProperty("playbackEnvelope") val playbackEnvelope: String,
        @JsonProperty("streamInfo") val streamInfo: StreamInfoData) : Serializable
