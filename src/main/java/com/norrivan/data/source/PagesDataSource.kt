/*
 * Declares two Retrofit GETs, one for the movies page and one for the series page, and each sends
 * X-Session-Token.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.MoviesPageEntityWrapper
import com.norrivan.data.entity.SeriesPageEntityWrapper
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface PagesDataSource {
    /**
     * Neither method in this file adds an Accept: application/json header.
     */
    @GET("pages/movies")
    suspend fun getMoviesPage(
        @Header("X-Session-Token") sessionToken: String
    ): Response<MoviesPageEntityWrapper>

    @GET("pages/series_v3")
    suspend fun getSeriesPage(
        @Header("X-Session-Token") sessionToken: String
    ): Response<SeriesPageEntityWrapper>
}
