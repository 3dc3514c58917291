package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

/**
 * Creates a session from a Google id token.
 */
interface GoogleSignInInteractor : UseCaseInteractor<DeviceSession, String>
