/*
 * Groups playback start data: the playhead position, the license end date as a String, the auth
 * and heartbeat tokens, the license server URL, the location and a SkipIntro value.
 */
package com.norrivan.domain.model

import com.norrivan.domain.playFlowActions.SkipIntro

data class OvxContent(
        val playheadPosition: Int,
        val licenseEndDate: String,
        val authToken: String,
        val licenseServerUrl: String,
        val location: String,
        val heartbeatToken: String,
        val skipIntro: SkipIntro
)
