/*
 * Declares a Retrofit suspend GET of the Amazon watch list; the caller passes the session token
 * and reads the raw Response itself.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.AmazonWatchlistEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface AmazonWatchlistDataSource {
    @Headers("Accept: application/json")
    @GET("watch_list/amazon")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String
    ): Response<AmazonWatchlistEntity>
}
