/*
 * Declares one Retrofit POST to popcorn_picks that sends a domain-layer PopcornCallParams as the
 * body and returns a PopcornResponseWrapper.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.PopcornResponseWrapper
import com.norrivan.domain.useCase.ai.PopcornCallParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface PopcornDataSource {
    /**
     * The session token travels in X-Session-Token, separate from the body.
     */
    @Headers("Accept: application/json")
    @POST("popcorn_picks")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String,
        @Body popcornCallParams: PopcornCallParams
    ): Response<PopcornResponseWrapper>
}
