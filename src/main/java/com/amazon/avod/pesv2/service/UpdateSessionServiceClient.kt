/*
 * Sends PES UpdateSession calls for a session identified by its token. updateSession converts the
 * playback flags into StreamInfoData, wraps it with the session token and serialises it as JSON.
 * It returns the UpdateSessionResponse from the inherited call, which also receives videoOptions.
 * The object's apiPath and parser overrides tell the base client where to send the body and how to
 * read the reply.
 */
package com.amazon.avod.pesv2.service

import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.pesv2.UpdateSessionResponse
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.bolthttp.Request

import okhttp3.MediaType.Companion.toMediaType

object UpdateSessionServiceClient : SessionEventServiceClient<UpdateSessionResponse>() {
    /**
     * A getter with no backing field, so a new parser is built on each read.
     */
    override val parser: StreamableJsonParser<UpdateSessionResponse>
        get() = StreamableJsonParser(UpdateSessionResponse.Parser() as JacksonJsonStreamParser<UpdateSessionResponse>)
    override val apiPath: String
        get() = "/cdp/playback/pes/UpdateSession"

    /**
     * Sends a UpdateSession request to PES
     */
    fun updateSession(sessionToken: String, eventType: SessionEventType, progressTime: String,
                      videoOptions: VideoOptions, isLive: Boolean, isRapidRecap: Boolean,
                      isAutoPlay: Boolean, streamIntent: String?): UpdateSessionResponse {
        val requestBody = getRequestBody(sessionToken, eventType, progressTime, isLive,
                isRapidRecap, isAutoPlay, streamIntent)
        return call(requestBody, videoOptions)
    }

    /**
     * Returns the request body for PES' UpdateSession API
     */
    private fun getRequestBody(sessionToken: String, eventType: SessionEventType, progressTime: String,
                               isLive: Boolean, isRapidRecap: Boolean, isAutoPlay: Boolean, streamIntent: String?): Request.Body {
        // For VOD (isLive=false), progressTime is tagged VOD_TIME_FORMAT in vodProgressInfo and
        // liveProgressInfo stays null. Autoplay forces streamIntent to AUTOPLAY whatever the
        // caller passed. RAPIDRECAP is set only when isRapidRecap is true.
        val streamInfoData = StreamInfoData(
                eventType = eventType,
                vodProgressInfo = if (!isLive) ProgressInfoData(progressTime, VOD_TIME_FORMAT) else null,
                liveProgressInfo = if (isLive) ProgressInfoData(progressTime, LIVE_TIME_FORMAT) else null,
                streamIntent = if (isAutoPlay) AUTOPLAY else streamIntent,
                streamExperience = if (isRapidRecap) RAPIDRECAP else null
        )

        val updateSessionRequestData = UpdateSessionRequestData(
                sessionToken = sessionToken,
                streamInfo = streamInfoData
        )

        PlayerDLog.logf("PlaybackEventService UpdateSession request with eventType %s, progressTime %s, isLive %b, isRapidRecap %b, isAutoPlay %b, streamIntent %s",
                eventType, progressTime, isLive, isRapidRecap, isAutoPlay, streamIntent)

        // The body type is application/json, and its text comes from mObjectMapper.
        return Request.Body.create("application/json".toMediaType(), mObjectMapper.writeValueAsString(updateSessionRequestData))
    }
}
