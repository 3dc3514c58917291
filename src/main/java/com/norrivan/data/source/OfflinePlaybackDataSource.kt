/*
 * Declares one Retrofit POST that sends an OfflineHeartbeatPayload to offline/playback/sync with
 * the X-Session-Token header.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.OfflineHeartbeatPayload
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface OfflinePlaybackDataSource {
    /**
     * Any response body is discarded, so callers can judge the outcome only from the status code.
     */
    @Headers("Accept: application/json")
    @POST("offline/playback/sync")
    suspend fun sendHeartbeat(
        @Header("X-Session-Token") sessionToken: String,
        @Body offlineHeartbeatPayLoad: OfflineHeartbeatPayload
    ) : Response<Unit>
}
