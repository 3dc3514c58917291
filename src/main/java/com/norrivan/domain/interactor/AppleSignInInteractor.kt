/*
 * Apple sign-in contract: takes a String, emits a DeviceSession.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

interface AppleSignInInteractor : UseCaseInteractor<DeviceSession, String>
