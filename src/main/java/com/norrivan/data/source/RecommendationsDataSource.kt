/*
 * Declares one Retrofit GET that fetches recommendations for a single resource, passed as the
 * resource_id query parameter, with the X-Session-Token header.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.RecommendationsWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface RecommendationsDataSource {
    /**
     * resourceId is non-null, so resource_id is always present in the query.
     */
    @Headers("Accept: application/json")
    @GET("resource_recommendations")
    suspend fun getRecommendations(
        @Header("X-Session-Token") sessionToken: String,
        @Query("resource_id") resourceId: String
    ): Response<RecommendationsWrapper>
}
