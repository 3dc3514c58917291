/*
 * Declares three Retrofit search GETs, each with X-Session-Token: paged top searches, a term
 * search that puts the term in the URL path, and a bare search filtered by type and genre.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.SearchDataEntity
import com.norrivan.data.entity.search.TopSearchesCollectionWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchDataSource {
    @Headers("Accept: application/json")
    @GET("search/top_searches")
    suspend fun getTopSearches(
        @Header("X-Session-Token") sessionToken: String,
        @Query("page") page: Int,
        @Query("per") per: Int,
    ): Response<TopSearchesCollectionWrapper>

    /**
     * Retrofit percent-encodes the term, so spaces or slashes stay inside one path segment. A null
     * per, types or genre is left out of the query.
     */
    @Headers("Accept: application/json")
    @GET("search/{term}")
    suspend fun search(
        @Header("X-Session-Token") sessionToken: String,
        @Path("term") term: String? = "",
        @Query("page") page: Int,
        @Query("per") per: Int?,
        @Query("requested_types") types: String? = null,
        @Query("genres") genre: String? = null,
    ): Response<SearchDataEntity>

    /**
     * Uses the same query parameters as search, sent to the bare search path.
     */
    @Headers("Accept: application/json")
    @GET("search")
    suspend fun getMovies(
        @Header("X-Session-Token") sessionToken: String,
        @Query("page") page: Int,
        @Query("per") per: Int?,
        @Query("requested_types") types: String? = null,
        @Query("genres") genre: String? = null
    ): Response<SearchDataEntity>
}
