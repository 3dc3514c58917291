/*
 * Declares one Retrofit GET on parental_levels that returns a ParentalLevelWrapper and needs the
 * caller's session token in X-Session-Token.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.ParentalLevelWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface ParentalLevelDataSource {
    @Headers("Accept: application/json")
    @GET("parental_levels")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ): Response<ParentalLevelWrapper>
}
