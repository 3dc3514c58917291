/*
 * Declares a Retrofit suspend GET of the Amazon watch state, sending the session token as a header
 * and returning the raw Response.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.AmazonWatchActivityEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface AmazonWatchActivityDataSource {
    @Headers("Accept: application/json")
    @GET("watch_state/amazon")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ): Response<AmazonWatchActivityEntity>
}
