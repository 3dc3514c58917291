/*
 * Declares one Retrofit GET that fetches a single widget by id, percent-encoded into the path,
 * with X-Session-Token.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.WidgetWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface WidgetDataSource {
    @Headers("Accept: application/json")
    @GET("widgets/{id}")
    suspend fun getWidget(
        @Header("X-Session-Token") sessionToken: String,
        @Path("id") id: String
    ): Response<WidgetWrapper>
}
