/*
 * Declares a Retrofit call that issues GET channels with a JSON Accept header and the session
 * token in X-Session-Token, returning the raw Response.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.ChannelsResponseEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface ChannelDataSource {
    /**
     * The live channels, fetched with the session token.
     */
    @Headers("Accept: application/json")
    @GET("channels")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ): Response<ChannelsResponseEntity>
}
