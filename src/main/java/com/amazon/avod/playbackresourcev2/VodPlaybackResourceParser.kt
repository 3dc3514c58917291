/*
 * Turns a VOD playback-resources JSON response into a PlaybackResourcesV2Wrapper for one title.
 * parse first lets testingOverrides swap the incoming parser for one reading a local file when
 * config enables it, then binds the whole document to VodPlaybackResourcesResponse with the shared
 * object mapper. A top-level error short-circuits into an error wrapper; otherwise each optional
 * section feeds a PlaybackResourcesV2 builder, and per-section errors are gathered into one map
 * keyed by ResourceV2. Sessionization is normalized before playback URLs are transformed, because
 * that transform receives it.
 */
package com.amazon.avod.playbackresourcev2

import com.amazon.atv.cuepoint.CuepointPlaylist
import com.amazon.atv.cuepoint.CuepointPlaylistMetadata
import com.amazon.atv.cuepoint.ManifestFormat
import com.amazon.atvtransitiontimecodeservice.SkipElement
import com.amazon.atvtransitiontimecodeservice.types.ElementType
import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.json.JacksonCache
import com.amazon.avod.json.JacksonJsonFactoryCache
import com.amazon.avod.playbackresource.PlaybackUrlsTransformer
import com.amazon.avod.playbackresourcev2.vod.Cuepoints
import com.amazon.avod.playbackresourcev2.vod.Event
import com.amazon.avod.playbackresourcev2.vod.SubtitleTransformerV2
import com.amazon.avod.playbackresourcev2.vod.convertToImmutableMultiMap
import com.amazon.avod.playbackresourcev2.vod.VodPlaybackResourcesResponse
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.avod.util.json.JsonContractException
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonParser
import com.google.common.collect.ImmutableMap

import java.io.File
import java.io.IOException

/**
 * The title id is stamped on every successful result and passed to the URL transform; each
 * instance reads config once, at construction.
 */
class VodPlaybackResourceParser(private val titleId: String) : JacksonJsonStreamParser<PlaybackResourcesV2Wrapper> {
    private val playbackUrlsTransformer = PlaybackUrlsTransformer()
    private val subtitleTransformer  = SubtitleTransformerV2()
    /**
     * Passed negated for subtitles and as-is for forced narratives, so one transformer serves both
     * lists.
     */
    private val IS_FORCED_NARRATIVE = true
    /**
     * When null, testingOverrides returns the incoming parser unchanged.
     */
    private val mPRSv2Config: PlaybackResourcesV2Config?

    init {
        mPRSv2Config = PlaybackResourcesV2Config.getInstance()
    }

    /**
     * A top-level error yields an error wrapper and every other section is ignored; otherwise
     * absent sections are skipped and section errors sit beside whatever partial results arrived.
     */
    override fun parse(parser: JsonParser): PlaybackResourcesV2Wrapper {
        val overridenParser = testingOverrides(parser)

        // A null binding, as from a JSON null document, becomes a JsonContractException, so no
        // wrapper is built without a response.
        val response = JacksonCache.OBJECT_MAPPER.readValue(overridenParser, VodPlaybackResourcesResponse::class.java)
                ?: throw JsonContractException("VodPlaybackResourcesResponse is null")

        // Closed after binding; this may be the override file's parser rather than the caller's.
        overridenParser.close()

        val responseError = response.error

        when {
            responseError != null -> return PlaybackResourcesV2Wrapper(responseError)
            else -> {
                val builder = PlaybackResourcesV2.Builder()
                builder.withTitleId(titleId)
                // ImmutableMap.Builder throws on duplicate keys at build, so each ResourceV2 key
                // must be put at most once below, as it currently is.
                val errorsByResource = ImmutableMap.builder<ResourceV2, Prsv2Error>()

                var sessionization = response.sessionization

                // A missing drmCaching defaults to MAY_NOT_CACHE in a new object; a null
                // sessionization stays null.
                if (sessionization != null) {
                    val drmCaching = sessionization.drmCaching ?: DrmCaching.MAY_NOT_CACHE
                    sessionization = Sessionization(sessionization.sessionHandoffToken, drmCaching)
                }

                val vodPlaybackUrls = response.vodPlaybackUrls

                if (vodPlaybackUrls != null) {
                    // Error and result are checked independently, so one section can contribute
                    // both.
                    vodPlaybackUrls.error?.let {
                        errorsByResource.put(ResourceV2.PlaybackUrls, it)
                    }

                    vodPlaybackUrls.result?.let {
                        // Converted first because the same playlist goes both to the builder and
                        // into the URL transform.
                        val cuepointPlaylist = it.playbackUrls.cuepoints.transformCuepoints()
                        cuepointPlaylist?.let(builder::withCuepointPlaylist)

                        val videoUrls = playbackUrlsTransformer.transform(it, sessionization, titleId, response.playbackData?.contentId?.orNull(), cuepointPlaylist)
                        builder.withAudioVideoUrls(videoUrls!!)

                        // The inner it shadows the result and refers to urlMetadata here.
                        it.playbackUrls.urlMetadata?.let {
                            it.videoQuality?.let(builder::withVideoQuality)
                        }
                    }
                }

                val playbackData = response.playbackData

                playbackData?.let{
                    builder.withPlaybackData(it)
                    // The data is stored even when it also carries an error.
                    if (it.error.isPresent) {
                        errorsByResource.put(ResourceV2.PlaybackData, it.error.get())
                    }
                }

                // Done after the URL step so the normalized copy, not the raw response object, is
                // stored.
                sessionization?.let(builder::withSessionization)

                val trickplayUrls = response.trickplayUrls

                trickplayUrls?.let { trickplayUrlsResponse ->
                    trickplayUrlsResponse.error?.let{
                        errorsByResource.put(ResourceV2.TrickplayUrls, it)
                    }

                    val trickplayResult = trickplayUrlsResponse.result

                    if (trickplayResult != null) {
                        builder.withTrickplayUrls(trickplayResult.convertToImmutableMultiMap())
                    }
                }

                val transitionTimecodes = response.transitionTimecodes

                transitionTimecodes?.let { timecodesResponse ->
                    timecodesResponse.error?.let{ errorsByResource.put(ResourceV2.TransitionTimecodes, it) }
                    // Intro and recap events become skip elements and NEXT_UP's start time becomes
                    // the credits timecode; other types are only kept in the list stored below.
                    timecodesResponse.result?.events?.let { eventList ->
                        for (event in eventList){
                            when(event.eventType){
                                "SKIP_INTRO", "SKIP_RECAP" -> builder.addSkipElement(eventToSkipElement(event))
                                "END_CREDITS" -> event.eventType.equals("END_CREDITS")
                                "NEXT_UP" -> builder.withCreditsTimecode(event.startTimeMs)
                            }
                        }
                        // The full list is stored, including events already mapped above.
                        builder.withTimecodeEvents(eventList)
                    }
                }

                val auditPingsResponse = response.auditPing

                auditPingsResponse?.let {
                    // Pings are transformed whether or not the section also reports an error.
                    builder.withAuditPings(AuditPingsResponseV2.transformToAuditPingsResponse(it))
                    val responseError: Prsv2Error? = auditPingsResponse.error.orNull()

                    responseError?.let{
                        errorsByResource.put(ResourceV2.AuditPings, it)
                    }
                }

                val vodXrayMetadata = response.vodXrayMetadata
                vodXrayMetadata?.let {
                    if(vodXrayMetadata.error.isPresent){
                        errorsByResource.put(ResourceV2.VodXrayMetadata, vodXrayMetadata.error.get())
                    }
                    builder.withXrayMetadata(vodXrayMetadata)
                }

                // This lambda parameter shadows the outer response inside the block.
                response.timedTextUrls?.let { response ->
                    response.error?.let {
                        errorsByResource.put(ResourceV2.TimedTextUrls, it)
                    }

                    val result = response.result
                    result?.let {
                        builder.withSubtitles(subtitleTransformer.transform(it.subtitleUrls, !IS_FORCED_NARRATIVE))
                        builder.withForcedNarratives(subtitleTransformer.transform(it.forcedNarrativeUrls, IS_FORCED_NARRATIVE))
                    }
                }

                // Attached once, after every section has had its chance to add an error.
                builder.withErrorsByResource(errorsByResource.build())

                return PlaybackResourcesV2Wrapper(builder.build())
            }
        }
    }

    /**
     * Null in gives null out, so the call site chains without a check. A missing manifest becomes
     * an empty string, pauseBehavior keeps the builder default when absent, the countdown timer is
     * always on and the format is fixed to VMAP_VAST.
     */
    private fun Cuepoints?.transformCuepoints(): CuepointPlaylist? {
        val cuepoints = this ?: return null
        val builder = CuepointPlaylist.Builder().apply {
            encodedManifest = cuepoints.encodedManifest ?: ""
            cuepoints.pauseBehavior?.let {
                pauseBehavior = it
            }
            additionalMetadata = CuepointPlaylistMetadata.Builder().apply {
                showCountdownTimer = true
            }.build()
            format = ManifestFormat.VMAP_VAST
        }
        return builder.build()
    }

    /**
     * Called only for SKIP_INTRO and SKIP_RECAP by parse, so the throwing branch is reached only
     * if that filter and this mapping disagree.
     */
    private fun eventToSkipElement(event: Event): SkipElement {
        val builder = SkipElement.Builder()
        builder.elementType = when(event.eventType){
            "SKIP_INTRO" -> ElementType.INTRO
            "SKIP_RECAP" -> ElementType.RECAP
            else -> throw IllegalArgumentException("Unknown skip element type: " + event.eventType)
        }
        builder.startTimecodeMs = event.startTimeMs
        builder.endTimecodeMs = event.endTimeMs
        // With no eventProperties or no eventTimerMs the button showtime is 0.
        builder.buttonShowtimeMs = event.eventProperties?.eventTimerMs ?: 0L
        return builder.build()
    }

    /**
     * When config enables the override and the configured file exists, returns a parser over that
     * file; on any failure it logs and returns the incoming parser instead.
     */
    private fun testingOverrides(parser: JsonParser): JsonParser {
        mPRSv2Config?.let {
            if (it.isPRSv2ResponseOverrideEnabled) {
                val file = File(it.prSv2ResponseOverrideFilepath)
                if (file.exists()) {
                    var overrideParser: JsonParser? = null
                    try {
                        overrideParser = JacksonJsonFactoryCache.JSON_FACTORY.createParser(file)
                        try {
                            // Reading the first token here surfaces a malformed file before the
                            // parser is handed out.
                            overrideParser.nextToken()
                            PlayerDLog.devf("Override VodPlaybackResourcesResponse: %s", file.absolutePath)
                            return overrideParser
                        } catch (e: JsonParseException) {
                            // The file parser is closed on failure so its file handle is released.
                            overrideParser.close()
                            PlayerDLog.devf("Override VodPlaybackResourcesResponse failed: %s, JsonParseException exception: %s", file.absolutePath, e)
                        } catch (e: IOException) {
                            overrideParser.close()
                            PlayerDLog.devf("Override VodPlaybackResourcesResponse failed: %s, IOException exception: %s", file.absolutePath, e)
                        }

                    } catch (e: JsonParseException) {
                        // These outer catches cover createParser itself failing to open or read
                        // the file.
                        parser.close()
                        PlayerDLog.devf("Override VodPlaybackResourcesResponse failed: %s, JsonParseException exception: %s", file.absolutePath, e)
                    } catch (e: IOException) {
                        parser.close()
                        PlayerDLog.devf("Override VodPlaybackResourcesResponse failed: %s, IOException exception: %s", file.absolutePath, e)
                    }
                }
            }
        }
        return parser
    }
}
