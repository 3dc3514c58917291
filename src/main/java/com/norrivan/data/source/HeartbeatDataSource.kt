/*
 * Declares the Retrofit endpoints that post playback heartbeats. One overload posts a trailer
 * payload to videos/{id}/heartbeat with a session token header. The other posts to heartbeats with
 * a heartbeat token header.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.UpdateHeartbeatPayload
import com.norrivan.data.entity.UpdateTrailerHeartbeatPayload

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface HeartbeatDataSource {
    @Headers(
        "Accept: application/json"
    )
    @POST("videos/{id}/heartbeat")
    suspend fun update(@Header("X-Session-Token") sessionToken: String, @Path("id") id: Int, @Body postHeartbeat: UpdateTrailerHeartbeatPayload): Response<Unit>

    @Headers(
        "Accept: application/json"
    )
    @POST("heartbeats")
    suspend fun update(@Header("X-Heartbeat-Token") heartbeatToken: String?, @Body updateHeartbeat: UpdateHeartbeatPayload): Response<Unit>
}
