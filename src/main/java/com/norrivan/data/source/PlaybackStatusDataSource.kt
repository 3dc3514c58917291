/*
 * Declares one Retrofit POST that reports a StreamStatusEntity to device/playback_stream_status
 * and authenticates with X-Session-Token.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.StreamStatusEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface PlaybackStatusDataSource {
    /**
     * Besides Accept, this call also sends Content-Type: application/json, and any response body
     * is discarded.
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("device/playback_stream_status")
    suspend fun sendStreamStatus(
        @Header("X-Session-Token") sessionToken: String,
        @Body streamStatusEntity: StreamStatusEntity
    ): Response<Unit>
}
