/*
 * Exchanges a Belsario token for a device session through the session repository, adding the API
 * key from GetSession, the current device and the age signals.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.SessionRepository

/**
 * Creates a device session from a Belsario token, using the API key from [GetSession] directly.
 */
internal class BelsarioSignInImpl(
    private val sessionRepository: SessionRepository,
    private val deviceProvider: DeviceProvider,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val getSession: GetSession
) : UseCaseImpl<String, ApiResult<DeviceSession>>(), BelsarioSignIn {
    /**
     * No GetSession goes to the base class, so an auth error here comes back without the
     * invalidate-and-retry step.
     */
    override suspend fun execute(params: String) = sessionRepository.createWithBelsarioToken(
        apiKey = getSession.apiKey,
        device = deviceProvider.get(),
        ageAssurance = playAgeSignalsProvider.get(),
        token = params
    )
}
