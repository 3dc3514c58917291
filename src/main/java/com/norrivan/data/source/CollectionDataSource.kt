/*
 * Declares two Retrofit suspend GETs under collections/, both authenticated by the session token
 * header and returning a CollectionWrapper inside a raw Response.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.CollectionWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface CollectionDataSource {

    /**
     * The defaults apply only to Kotlin callers, and a null per or widget_templates leaves that
     * query parameter out of the URL.
     */
    @Headers("Accept: application/json")
    @GET("collections/{id}")
    suspend fun getCollection(
        @Header("X-Session-Token") sessionToken: String,
        @Path("id") identifier: String,
        @Query("page") page: Int,
        @Query("per") per: Int?,
        @Query("supported_types") supportedTypes: String? = "movie, series",
        @Query("widget_templates") supportedTemplates: String? = null
    ): Response<CollectionWrapper>

    /**
     * Unlike getCollection, this call sends no Accept header, and Retrofit encodes any slash in
     * url.
     */
    @GET("collections/{url}")
    suspend fun getRecommendedCollection(
        @Header("X-Session-Token") sessionToken: String,
        @Path("url") url: String,
        @Query("resource_id") resourceId: String
    ): Response<CollectionWrapper>
}
