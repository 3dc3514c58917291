/*
 * Declares two Retrofit calls on a continue-watching item: restore by POST and delete by DELETE.
 * Each sends the session token as a header, puts the id into the path and returns Response<Unit>,
 * so callers check only the status.
 */
package com.norrivan.data.source

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ContinueWatchingDataSource {
    @POST("continue_watching_items/{id}/restore")
    @Headers(
        "Accept: application/json"
    )
    suspend fun restore(
        @Header("X-Session-Token") sessionToken: String,
        @Path("id") id: String,
    ): Response<Unit>

    @DELETE("continue_watching_items/{id}")
    @Headers(
        "Accept: application/json"
    )
    suspend fun delete(
        @Header("X-Session-Token") sessionToken: String,
        @Path("id") id: String,
    ): Response<Unit>
}
