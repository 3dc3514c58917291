package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

/**
 * Creates a session from a purchase and a Google id token.
 */
interface SilentLoginInteractor : UseCaseInteractor<DeviceSession, SilentLoginParams>
