/*
 * Builds and sends the PES StartSession call. startSession turns the playback flags into a
 * StreamInfoData and wraps it with the handoff and envelope in a StartSessionRequestData. It then
 * serialises that to a JSON body and passes it, with videoOptions, to the inherited call,
 * returning that call's result. The object supplies the endpoint path and response parser that the
 * base class reads.
 */
package com.amazon.avod.pesv2.service

import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.pesv2.StartSessionResponse
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.bolthttp.Request

import okhttp3.MediaType.Companion.toMediaType

/**
 * This class is used to call the PES StartSession API
 */
object StartSessionServiceClient : SessionEventServiceClient<StartSessionResponse>() {
    override val apiPath: String
        get() = "/cdp/playback/pes/StartSession"

    /**
     * This getter has no backing field, so each read builds a fresh StreamableJsonParser around a
     * new StartSessionResponse.Parser.
     */
    override val parser: StreamableJsonParser<StartSessionResponse>
        get() = StreamableJsonParser(StartSessionResponse.Parser() as JacksonJsonStreamParser<StartSessionResponse>)

    /**
     * Starts a PES Playback Session
     */
    fun startSession(sessionHandoff: String, playbackEnvelope: String, eventType: SessionEventType,
                     progressTime: String, videoOptions: VideoOptions, isLive: Boolean, isRapidRecap: Boolean,
                     isAutoPlay: Boolean, streamIntent: String?): StartSessionResponse {
        val requestBody = getRequestBody(sessionHandoff, playbackEnvelope, eventType,
                progressTime, isLive, isRapidRecap, isAutoPlay, streamIntent)
        return call(requestBody, videoOptions)
    }

    /**
     * Returns the request body for PES' StartSession API
     */
    private fun getRequestBody(sessionHandoff: String, playbackEnvelope: String, eventType: SessionEventType,
                               progressTime: String, isLive: Boolean, isRapidRecap: Boolean,
                               isAutoPlay: Boolean, streamIntent: String?): Request.Body {
        // Exactly one progress field is set, chosen by isLive: isLive=false gives
        // vodProgressInfo=(progressTime, VOD_TIME_FORMAT) and liveProgressInfo=null, and the
        // reverse holds for live. Autoplay overrides the caller's intent, so isAutoPlay=true with
        // streamIntent="X" sends AUTOPLAY. streamExperience is RAPIDRECAP only when isRapidRecap
        // is true, else null.
        val streamInfoData = StreamInfoData(
                eventType = eventType,
                vodProgressInfo = if (!isLive) ProgressInfoData(progressTime, VOD_TIME_FORMAT) else null,
                liveProgressInfo = if (isLive) ProgressInfoData(progressTime, LIVE_TIME_FORMAT) else null,
                streamIntent = if (isAutoPlay) AUTOPLAY else streamIntent,
                streamExperience = if (isRapidRecap) RAPIDRECAP else null
        )

        // The handoff and envelope strings go into the body unchanged, next to the stream info.
        val startSessionRequestData = StartSessionRequestData(
                sessionHandoff = sessionHandoff,
                playbackEnvelope = playbackEnvelope,
                streamInfo = streamInfoData
        )

        PlayerDLog.logf("PlaybackEventService StartSession request with eventType %s, progressTime %s, isLive %s, isRapidRecap %s, isAutoPlay %s, streamIntent %s",
                eventType, progressTime, isLive, isRapidRecap, isAutoPlay, streamIntent)
        // Serialises through the inherited mObjectMapper, whose @JsonProperty names give the JSON
        // keys, and labels the body as application/json.
        return Request.Body.create("application/json".toMediaType(), mObjectMapper.writeValueAsString(startSessionRequestData))
    }
}
