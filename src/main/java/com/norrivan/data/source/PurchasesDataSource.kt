/*
 * Declares Retrofit POSTs that report store purchases. Three Google endpoints share
 * GooglePurchaseParams, deferred changes use GoogleDeferredPurchaseParams, and Amazon uses
 * AmazonPurchasesParams. Each call sends X-Session-Token, and every call except the restore-status
 * one discards the response body.
 */
package com.norrivan.data.source

import com.norrivan.data.entity.RestorablePurchaseStatusEntityWrapper
import com.norrivan.domain.useCase.AmazonPurchasesParams
import com.norrivan.domain.useCase.GoogleDeferredPurchaseParams
import com.norrivan.domain.useCase.GooglePurchaseParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface PurchasesDataSource {
    @Headers("Accept: application/json")
    @POST("purchases/google")
    suspend fun googlePurchase(
        @Header("X-Session-Token") sessionToken: String,
        @Body data: GooglePurchaseParams,
    ): Response<Unit>

    /**
     * body() is null whenever the call is not successful, and the declared type is nullable as
     * well, so callers must handle null.
     */
    @Headers("Accept: application/json")
    @POST("purchases/google/restore_status")
    suspend fun googlePurchaseRestoreStatus(
        @Header("X-Session-Token") sessionToken: String,
        @Body data: GooglePurchaseParams,
    ): Response<RestorablePurchaseStatusEntityWrapper?>

    /**
     * Takes the same body type as googlePurchaseRestoreStatus. The two paths differ only in the
     * restore_status versus restore suffix.
     */
    @Headers("Accept: application/json")
    @POST("purchases/google/restore")
    suspend fun restoreGoogleUnlinkedPurchase(
        @Header("X-Session-Token") sessionToken: String,
        @Body data: GooglePurchaseParams,
    ): Response<Unit>

    @Headers("Accept: application/json")
    @POST("purchases/google/deferred_change")
    suspend fun googleDeferredSubscription(
        @Header("X-Session-Token") sessionToken: String,
        @Body data: GoogleDeferredPurchaseParams,
    ): Response<Unit>

    @Headers("Accept: application/json")
    @POST("purchases/amazon")
    suspend fun amazonPurchase(
        @Header("X-Session-Token") sessionToken: String,
        @Body data: AmazonPurchasesParams,
    ): Response<Unit>
}
