package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

/**
 * Creates a session after a provider log-in.
 */
interface LoginMsoInteractor : UseCaseInteractor<DeviceSession, String>
