/*
 * Creates a device session by combining the API key from GetSession, the current device and the
 * age signals with the caller's purchase and identity fields. It hands these to the session
 * repository, then invalidates GetSession and returns the repository result unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.SessionRepository

class SilentLoginImpl(
    private val sessionRepository: SessionRepository,
    private val deviceProvider: DeviceProvider,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val getSession: GetSession,
) : UseCaseImpl<SilentLoginParams, ApiResult<DeviceSession>>(), SilentLogin {

    override suspend fun execute(params: SilentLoginParams): ApiResult<DeviceSession> {
        // Each null optional field becomes an empty string through orEmpty, so the repository
        // always receives non-null strings. idToken is already non-null.
        val result = sessionRepository.create(
            apiKey = getSession.apiKey,
            device = deviceProvider.get(),
            ageAssurance = playAgeSignalsProvider.get(),
            packageName = params.packageName.orEmpty(),
            subscriptionId = params.subscriptionId.orEmpty(),
            purchaseToken = params.purchaseToken.orEmpty(),
            idToken = params.idToken.orEmpty()
        )
        // Runs on both success and failure results, and only after apiKey has been read for the
        // request above.
        getSession.invalidate()
        return result
    }
}
