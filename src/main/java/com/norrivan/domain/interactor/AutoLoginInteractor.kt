/*
 * Auto-login contract: takes PurchaseParams, emits a DeviceSession.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

interface AutoLoginInteractor : UseCaseInteractor<DeviceSession, PurchaseParams>
