/*
 * Declares Retrofit calls that create a device session from a SessionEntity and delete the user
 * session named by X-Session-Token.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.DeviceSessionWrapper
import com.norrivan.data.entity.SessionEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface SessionDataSource {
    /**
     * This is the only call here without an X-Session-Token header, so it can run before any token
     * exists.
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("sessions")
    suspend fun create(
        @Body session: SessionEntity
    ): Response<DeviceSessionWrapper>

    @Headers("Accept: application/json", "Content-Type: application/json")
    @DELETE("user_session")
    suspend fun delete(
        @Header("X-Session-Token") sessionToken: String
    ): Response<Unit>
}
