/*
 * Declares two Retrofit POSTs that send the same EventParams body with X-Session-Token, one to
 * track and one to ovx_track, and both discard any response body.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.EventParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface TrackDataSource {
    @Headers("Accept: application/json")
    @POST("track")
    suspend fun create(
        @Header("X-Session-Token") sessionToken: String,
        @Body event: EventParams

    ): Response<Unit>

    /**
     * Matches create except for the path.
     */
    @Headers("Accept: application/json")
    @POST("ovx_track")
    suspend fun createOvx(
        @Header("X-Session-Token") sessionToken: String,
        @Body event: EventParams

    ): Response<Unit>
}
