/*
 * Declares one Retrofit GET on settings that returns a SettingsWrapper and requires the session
 * token in X-Session-Token.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.SettingsWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface SettingsDataSource {
    @Headers("Accept: application/json")
    @GET("settings")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ): Response<SettingsWrapper>
}
