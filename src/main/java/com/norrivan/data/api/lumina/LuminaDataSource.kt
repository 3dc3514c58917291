package com.norrivan.data.api.lumina

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Returns Response rather than the bare body, so a non-2xx status comes back with a null body
 * instead of throwing; network failures still throw from the call.
 */
interface LuminaDataSource {

    /**
     * Retrieve player resources from Lumina CDP.
     *
     * @param entityId     The entity ID.
     * @param deviceId     The Device ID (not the deviceType)
     * @param deviceTypeId The device type from the device
     * @param desiredResources The desired resources.
     */
    @GET("/cdp/lumina/playerChromeResources/v1")
    suspend fun getPlayerChromeResources(
        @Query("entityId") entityId: String,
        @Query("desiredResources") desiredResources: String = "inPlaybackRatingV3",
        @Query("deviceID") deviceId: String,
        @Query("deviceTypeID") deviceTypeId: String,
        @Query("firmware") firmware: String = "MGMplus-1.0",
        @Query("format") format: String = "json",
        @Header("x-request-priority") requestPriority: String = "CRITICAL",
    ): Response<LuminaResponseEntity>
}
