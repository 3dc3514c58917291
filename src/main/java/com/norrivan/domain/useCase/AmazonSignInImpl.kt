/*
 * Creates a session through SessionRepository.createWithAmazon. It passes the API key held by
 * getSession, the current device, the age-signal value and the caller's string, then invalidates
 * getSession. The repository's result is returned unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.SessionRepository

class AmazonSignInImpl(
    private val sessionRepository: SessionRepository,
    private val deviceProvider: DeviceProvider,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val getSession: GetSession,
) : UseCaseImpl<String, ApiResult<DeviceSession>>(), AmazonSignIn {
    override suspend fun execute(params: String): ApiResult<DeviceSession> {
        // The API key is read from getSession before invalidate runs below, so the key used is the
        // one held at call time.
        val result = sessionRepository.createWithAmazon(
            getSession.apiKey,
            deviceProvider.get(),
            playAgeSignalsProvider.get(),
            params
        )

        // Runs whether createWithAmazon succeeded or failed. What invalidate returns is ignored,
        // so the caller only sees the repository's result.
        getSession.invalidate()

        return result
    }
}
