/*
 * Fetches and parses a pause-ads response over HTTP. fetchPauseAdsResponse builds a GET request
 * with a JSON Accept header and a RegolithResponseParser, then runs it synchronously through the
 * injected ServiceClient. Errors from the call are logged, and the caller gets either the parsed
 * value or null.
 */
package com.amazon.avod.media.ads.internal.pauseads.manager

import android.net.Uri
import com.amazon.avod.http.HttpRequestBuilder
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith.RegolithResponse
import com.amazon.avod.util.PlayerDLog
import com.amazon.bolthttp.Request
import com.google.common.base.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI

/** Encapsulates the interaction with ServiceClient for PauseAds */
class RegolithServiceAccessor(
        private val client: ServiceClient = ServiceClient.getInstance(),
) {
    /**
     * Fetches the Pause Ads response from the given regolith URL
     *
     * @param regolithUrl URL of the regolith Service
     * @return RegolithResponse for the url
     */
    suspend fun fetchPauseAdsResponse(regolithUrl: URI?): RegolithResponse? {
        // executeSync blocks, so the whole body runs on Dispatchers.IO and the suspending caller's
        // thread is not held.
        return withContext(Dispatchers.IO) {
            // A null URL ends the call with null before any request is built.
            val uri = regolithUrl ?: return@withContext null
            val headers: Map<String, Optional<String>> = mapOf("Accept" to Optional.of("application/json"))
            val request = HttpRequestBuilder.newBuilder<RegolithResponse>()
                .setResponseParser(RegolithResponseParser())
                .setUri(Uri.parse(uri.toString()))
                .setHttpMethod(Request.HttpMethod.GET)
                .setHeaders(headers)
                .build()

            // Any Exception thrown while executing the request or reading its result is logged and
            // becomes a null return.
            try {
                val regolithResponse = client.executeSync(request)
                val response = regolithResponse.value
                // The value is read before these checks and returned unchanged in every branch.
                // The exception and null cases only add a log line, so a result carrying an
                // exception still yields whatever value it holds.
                if (regolithResponse.hasException()) {
                    PlayerDLog.logf("Call to Pause Ads Service has exception! %s", regolithResponse.exception)
                } else if (response == null) {
                    PlayerDLog.logf("Regolith response is null!")
                }
                response
            } catch (e: Exception) {
                PlayerDLog.logf("Call to Pause Ads Service has exception! %s", e)
                null
            }
        }
    }
}
