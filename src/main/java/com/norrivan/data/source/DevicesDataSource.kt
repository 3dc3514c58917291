/*
 * Declares Retrofit device-registration calls: a bodiless POST returning a
 * RegistrationCodeCreateEntity and a JSON PATCH that sends a RegistrationCodeEntity.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.RegistrationCodeCreateEntity
import com.norrivan.data.entity.RegistrationCodeEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST

interface DevicesDataSource {
    @Headers("Accept: application/json","Content-Type: application/json")
    @POST("devices/registration_code")
    suspend fun create(
        @Header("X-Session-Token") sessionToken: String
    ): Response<RegistrationCodeCreateEntity>

    /**
     * Response<Unit> has no parsed body, so callers can judge the outcome only by status code.
     */
    @Headers("Accept: application/json","Content-Type: application/json")
    @PATCH("devices")
    suspend fun update(
        @Header("X-Session-Token") sessionToken: String,
        @Body registrationCode: RegistrationCodeEntity
    ) : Response<Unit>
}
