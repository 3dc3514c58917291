/*
 * Declares a Retrofit suspend GET of videos/{id} that sends the session token header and returns
 * an ExtrasWrapper inside the raw Response.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.ExtrasWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface ExtrasDataSource {
    @Headers("Accept: application/json")
    @GET("videos/{id}")
    suspend fun getVideoDetails(
        @Header("X-Session-Token") sessionToken: String,
        @Path("id") id: String
    ): Response<ExtrasWrapper>
}
