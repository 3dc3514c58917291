/*
 * Adds headers to each outgoing request before it runs: first a retry count from the request's
 * attempt counter, then any headers the auth provider derives from the session context. Both are
 * written into the params' header builder, whose built result is stored back on params.
 */
package com.amazon.avod.http

import com.amazon.bolthttp.HttpInterceptor
import com.amazon.bolthttp.policy.NetworkContext
import com.google.common.base.Preconditions
import okhttp3.Headers
import java.io.IOException

class PlaybackAuthHttpInterceptor(private val authProvider: PlaybackAuthProvider, private val sessionContext: Map<String, String?>?) : HttpInterceptor {

    @Throws(IOException::class)
    override fun beforeExecute(params: HttpInterceptor.Params, networkContext: NetworkContext) {
        Preconditions.checkNotNull(params, "params")
        Preconditions.checkNotNull(networkContext, "context")

        val headersBuilder = params.headersBuilder
        addRetryCountHeader(headersBuilder, networkContext)
        addHeadersFromAuthContext(headersBuilder)
        // The steps above only change the builder; this assignment is what puts the built headers
        // on the request.
        params.headers = headersBuilder.build()
    }

    private fun addRetryCountHeader(headersBuilder: Headers.Builder, networkContext: NetworkContext) {
        // The attempt count includes the first try, so a first attempt sends "0" and a second
        // sends "1".
        val retryCount = networkContext.requestContext.attemptCount - 1
        val retryHeader = "$retryCount"

        headersBuilder["x-retry-count"] = retryHeader
    }

    @Throws(PlaybackAuthProvider.InvalidSessionContextException::class)
    private fun addHeadersFromAuthContext(headersBuilder: Headers.Builder) {
        // With a null session context, no auth headers are added and the provider is never called.
        sessionContext?.let {
            val headers = authProvider.getHeaders(it)

            for ((headerName, headerValue) in headers) {
                // Setting a header replaces any earlier values under the same name.
                headersBuilder[headerName] = headerValue
            }
        }
    }
}
