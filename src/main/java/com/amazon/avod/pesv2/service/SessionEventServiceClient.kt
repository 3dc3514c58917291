/*
 * Sends a session lifecycle POST to a path that a subclass supplies, parses the body with the
 * subclass's parser and returns the typed response, or turns a failure into an exception.
 * Subclasses provide apiPath and parser. call builds a critical-priority request authenticated
 * with the playback session context and runs it synchronously on the shared ServiceClient. A
 * configured override file can replace any response with a synthetic HTTP error before handling. A
 * failed response is logged, optionally reported, and rethrown as a ContentException when its
 * body's errorCode is recognised. The nested config object holds the flags.
 */
package com.amazon.avod.pesv2.service

import amazon.android.config.ConfigurationValue
import com.amazon.avod.content.ContentException
import com.amazon.avod.http.HttpStatusCodeException
import com.amazon.avod.http.Parser
import com.amazon.avod.http.PlaybackHttpRequestBuilder
import com.amazon.avod.http.RequestPriority
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.json.JacksonCache
import com.amazon.avod.json.StreamableJsonParser
import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.pesv2.PesErrorCode
import com.amazon.avod.pesv2.SessionResponse
import com.amazon.avod.pesv2.fromPesErrorCode
import com.amazon.avod.util.PlayerDLog
import com.amazon.bolthttp.BoltException
import com.amazon.bolthttp.Request
import com.amazon.bolthttp.Response
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.io.IOException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * Abstract base class for all session life cycle requests made to PES enpoints.
 */
abstract class SessionEventServiceClient<T : SessionResponse> {
    private val mServiceClient: ServiceClient
    protected val mObjectMapper: ObjectMapper = JacksonCache.OBJECT_MAPPER
    private val mAloysiusReportingExtensions: AloysiusReportingExtensions

    init {
        mServiceClient = ServiceClient.getInstance()
        mAloysiusReportingExtensions = AloysiusReportingExtensions.getInstance()
    }

    /**
     * Relative URL path of the endpoint; it is read on each call.
     */
    protected abstract val apiPath: String

    /**
     * Must also implement http.Parser, because call casts it to Parser<T> and any other
     * implementation fails there with a ClassCastException.
     */
    protected abstract val parser: StreamableJsonParser<T>

    /**
     * Blocks the calling thread until the response arrives. On success it returns the parsed value
     * and fails via checkNotNull if that value is null. On failure a recognised errorCode in an
     * HTTP error body becomes a ContentException, other HTTP errors rethrow the
     * HttpStatusCodeException, and anything else rethrows the wrapping exception.
     */
    protected fun call(
        request: Request.Body,
        videoOptions: VideoOptions
    ): T {
        val requestBuilder: PlaybackHttpRequestBuilder<T> = PlaybackHttpRequestBuilder.newBuilder<T>()
            .setHttpMethod(Request.HttpMethod.POST)
            .setUrlPath(apiPath)
            .setResponseParser(parser as Parser<T>)
            .setRequestPriority(RequestPriority.CRITICAL)
            .setBody(request)
            .setAuthentication(videoOptions.getSessionContext())
        val response: Response<T> = mServiceClient.executeSync(requestBuilder.build())

        // Override the response for testing purpose when the file exists in the configured location
        val modifiedResponse = testingOverride(response)
        if (modifiedResponse.hasException()) {
            val exception = checkNotNull(modifiedResponse.exception)
            // Takes the first value of the request id header. A missing header or header map gives
            // null, which String.format prints as "null".
            val requestId: String? = modifiedResponse.downloadStatistics.unformattedHeaders?.get("x-amzn-RequestId")?.get(0)
            // With request id R1, a subclass named X and a cause message M, the text is "R1: X,
            // M"; the message part is "null" when the exception has no cause.
            val errorInfo = String.format(
                "%s: %s, %s",
                requestId,
                this::class.simpleName,
                exception.cause?.message
            )
            PlayerDLog.warnf("PlaybackEventService %s", errorInfo)

            // Reporting defaults to on and sends the same text as a PES_EXCEPTION report.
            if (SessionEventServiceClientConfig.isREXReportingEnabled.value) {
                mAloysiusReportingExtensions.report(AloysiusReportingExtensions.REXType.PES_EXCEPTION, errorInfo)
            }

            if (exception.cause is HttpStatusCodeException) {
                val httpException = exception.cause as HttpStatusCodeException
                val pesErrorCode = PesErrorCode.fromString(httpException.responseBodyJson?.get("errorCode") as String?)
                val errorMessage = httpException.responseBodyJson?.get("message") as String?
                if (pesErrorCode != PesErrorCode.UNKNOWN) {
                    // The ContentError comes from the mapping extension and the message from the
                    // body's message field; the HTTP status and download statistics are passed
                    // along for callers.
                    throw ContentException(
                        pesErrorCode.fromPesErrorCode(),
                        errorMessage,
                        exception,
                        exception.requestURL,
                        null,
                        httpException.statusCode,
                        modifiedResponse?.downloadStatistics
                    )
                }
                // Unrecognised codes rethrow the HTTP cause itself, not the exception that wraps
                // it.
                throw httpException
            }
            throw exception
        }
        return checkNotNull(modifiedResponse.value)
    }

    @Throws(JSONException::class)
    private fun testingOverride(response: Response<T>): Response<T> {
        if (SessionEventServiceClientConfig.isPESResponseOverrideEnabledForError()) {
            val filePath = File(SessionEventServiceClientConfig.PESResponseOverrideFilepath)
            if (filePath.exists()) {
                try {
                    val fileContent = filePath.readText()
                    val json = JSONObject(fileContent)
                    return Response.create(
                        response.request,
                        BoltException(
                            BoltException.Component.RESPONSE_HANDLER, URL("https://placeholder.example"),
                            HttpStatusCodeException(
                                json.getString("message"),
                                json.getInt("httpCode"),
                                fileContent,
                                null
                            )
                        ),
                        response.downloadStatistics
                    )
                } catch (e: JsonParseException) {
                    PlayerDLog.logf(
                        "Override VodPlaybackEventResponse failed: %s, JsonParseException exception: %s",
                        filePath.absolutePath, e
                    )
                } catch (e: IOException) {
                    PlayerDLog.logf(
                        "Override VodPlaybackEventResponse failed: %s, IOException exception: %s",
                        filePath.absolutePath, e
                    )
                }
            }
        }
        return response
    }

    /**
     * Holds the flags read by call and testingOverride; each access reads the current value
     * through .value.
     */
    internal object SessionEventServiceClientConfig : MediaConfigBase() {
        val isREXReportingEnabled: ConfigurationValue<Boolean> =
            newBooleanConfigValue("playbackEventServiceV2_isREXReportingEnabled", true)
        private val mIsPESResponseOverrideEnabledForError: ConfigurationValue<Boolean> =
            newBooleanConfigValue("playbackResourcesV2_isPESResponseOverrideEnabledForError", false)

        private val mPESResponseOverrideFilepath: ConfigurationValue<String> =
            newStringConfigValue("playbackResourcesV2_PESResponseOverrideFilepath", "")

        /**
         * The override applies only when the flag is true and the path is non-empty; the path
         * defaults to empty, so both settings are needed.
         */
        fun isPESResponseOverrideEnabledForError(): Boolean {
            return mIsPESResponseOverrideEnabledForError.value &&
                    PESResponseOverrideFilepath.isNotEmpty()
        }

        val PESResponseOverrideFilepath: String
            get() = mPESResponseOverrideFilepath.value
    }
}
