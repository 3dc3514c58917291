/*
 * Builds and sends the PES StopSession call. stopSession derives the stream info from the playback
 * flags and pairs it with the session token. It serialises the pair to a JSON body and hands it,
 * with videoOptions, to the inherited call, returning its StopSessionResponse. The stream-info
 * rules match those of the StartSession and UpdateSession clients.
 */
package com.amazon.avod.pesv2.service

import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.pesv2.StopSessionResponse
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.bolthttp.Request

import okhttp3.MediaType.Companion.toMediaType

object StopSessionServiceClient : SessionEventServiceClient<StopSessionResponse>() {
    override val apiPath: String
        get() = "/cdp/playback/pes/StopSession"

    /**
     * Recomputed on every read, so each access builds a new parser around a fresh
     * StopSessionResponse.Parser.
     */
    override val parser: StreamableJsonParser<StopSessionResponse>
        get() = StreamableJsonParser(StopSessionResponse.Parser() as JacksonJsonStreamParser<StopSessionResponse>)

    /**
     * Sends a StopSession request to PES
     */
    fun stopSession(sessionToken: String, eventType: SessionEventType, progressTime: String,
                    videoOptions: VideoOptions, isLive: Boolean, isRapidRecap: Boolean,
                    isAutoPlay: Boolean, streamIntent: String?): StopSessionResponse {
        val requestBody = getRequestBody(sessionToken, eventType, progressTime, isLive,
                isRapidRecap, isAutoPlay, streamIntent)
        return call(requestBody, videoOptions)
    }

    /**
     * Returns the request body for PES' StopSession API
     */
    private fun getRequestBody(sessionToken: String, eventType: SessionEventType, progressTime: String,
                               isLive: Boolean, isRapidRecap: Boolean, isAutoPlay: Boolean, streamIntent: String?): Request.Body {
        // isLive picks the progress field: a live stop sends liveProgressInfo=(progressTime,
        // LIVE_TIME_FORMAT) with vodProgressInfo=null. isAutoPlay=true replaces any streamIntent
        // with AUTOPLAY, and isRapidRecap=false leaves streamExperience null.
        val streamInfoData = StreamInfoData(
                eventType = eventType,
                vodProgressInfo = if (!isLive) ProgressInfoData(progressTime, VOD_TIME_FORMAT) else null,
                liveProgressInfo = if (isLive) ProgressInfoData(progressTime, LIVE_TIME_FORMAT) else null,
                streamIntent = if (isAutoPlay) AUTOPLAY else streamIntent,
                streamExperience = if (isRapidRecap) RAPIDRECAP else null
        )

        // Unlike StartSession, the body carries a session token instead of the handoff and
        // envelope.
        val stopSessionRequestData = StopSessionRequestData(
                sessionToken = sessionToken,
                streamInfo = streamInfoData
        )

        PlayerDLog.logf("PlaybackEventService StopSession request with eventType %s, progressTime %s, isLive %b, isRapidRecap %b, isAutoPlay %b, streamIntent %s",
                eventType, progressTime, isLive, isRapidRecap, isAutoPlay, streamIntent)

        // The JSON keys come from the @JsonProperty names on the data classes.
        return Request.Body.create("application/json".toMediaType(), mObjectMapper.writeValueAsString(stopSessionRequestData))
    }
}
