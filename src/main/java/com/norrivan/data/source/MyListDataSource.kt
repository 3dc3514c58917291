/*
 * Declares Retrofit calls on the "queue" resource, each sent with X-Session-Token: a paged GET, a
 * POST that adds one AddToMyListEntity, and a DELETE that removes items by id.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.AddToMyListEntity
import com.norrivan.data.entity.MyListCollectionWrapper
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface MyListDataSource {
    /**
     * A null per is left out of the URL. supported_types defaults to "movie, series", including
     * the space.
     */
    @Headers("Accept: application/json")
    @GET("queue")
    suspend fun get(
        @Header("X-Session-Token") sessionToken: String,
        @Query("page") page: Int,
        @Query("per") per: Int?,
        @Query("supported_types") supportedTypes: String = "movie, series",
    ): Response<MyListCollectionWrapper>

    @Headers("Accept: application/json")
    @POST("queue")
    suspend fun create(
        @Header("X-Session-Token") sessionToken: String,
        @Body addToMyList: AddToMyListEntity
    ): Response<Unit>

    /**
     * Each id becomes a separate queue_item_ids parameter, as in
     * queue_item_ids=a&queue_item_ids=b.
     */
    @Headers("Accept: application/json")
    @DELETE("queue")
    suspend fun delete(
        @Header("X-Session-Token") sessionToken: String,
        @Query("queue_item_ids") myListItemIds: List<String>,
    ): Response<Unit>

}
