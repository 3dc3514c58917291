/*
 * Signs in with a Google credential string. It reads the API key from the cached session, gathers
 * device details and Play age signals, and asks the session repository to create a session. It
 * then invalidates the cached session.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.SessionRepository

class GoogleSignInImpl(
    private val sessionRepository: SessionRepository,
    private val deviceProvider: DeviceProvider,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val getSession: GetSession
) : UseCaseImpl<String, ApiResult<DeviceSession>>(), GoogleSignIn {

    override suspend fun execute(params: String): ApiResult<DeviceSession> {
        // The key comes from the session held before sign-in, so it must be read before the
        // invalidate call below.
        val apiKey = getSession.apiKey
        val device = deviceProvider.get()
        val playAgeSignals = playAgeSignalsProvider.get()
        val result = sessionRepository.createWithGoogle(apiKey, device, playAgeSignals, params)
        // Invalidation runs whatever the result, success or failure, before the result is
        // returned.
        getSession.invalidate()
        return result
    }
}
