/*
 * Declares how device sessions are opened and closed. Every create variant takes the API key, the
 * device and a nullable age assurance value, and yields an ApiResult of DeviceSession; the
 * variants differ only in the credential they carry.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AgeAssurance
import com.norrivan.domain.model.Device
import com.norrivan.domain.model.DeviceSession

interface SessionRepository {
    suspend fun create(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        packageName: String = "",
        subscriptionId: String = "",
        purchaseToken: String = "",
        idToken: String,
    ): ApiResult<DeviceSession>

    /**
     * None of these parameters has a default, so a positional call with six arguments resolves
     * here, since the variant above still needs idToken.
     */
    suspend fun create(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        packageName: String,
        subscriptionId: String,
        purchaseToken: String,
    ): ApiResult<DeviceSession>

    /**
     * A call with only apiKey, device and ageAssurance resolves to this overload, because every
     * other create requires more arguments.
     */
    suspend fun create(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        userId: String = "",
        receiptId: String = "",
    ): ApiResult<DeviceSession>

    suspend fun createWithAmazon(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        accessToken: String,
    ): ApiResult<DeviceSession>

    suspend fun createWithGoogle(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        idToken: String,
    ): ApiResult<DeviceSession>

    suspend fun createWithBelsarioToken(
        apiKey: String,
        device: Device,
        ageAssurance: AgeAssurance?,
        token: String,
    ): ApiResult<DeviceSession>

    suspend fun delete(): ApiResult<Unit>
}
