/*
 * Contract for acknowledging a Google deferred subscription and emitting a DeviceSession.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

interface AcknowledgeGoogleDeferredSubscriptionInteractor :
    UseCaseInteractor<DeviceSession, GoogleDeferredPurchaseParams>
