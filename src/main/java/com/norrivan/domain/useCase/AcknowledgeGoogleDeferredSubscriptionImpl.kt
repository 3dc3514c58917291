/*
 * Acknowledges a deferred Google subscription through PurchasesRepository and, on success, answers
 * with whatever getSession.invalidate() returns. The same getSession is also passed to the
 * UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.PurchasesRepository

class AcknowledgeGoogleDeferredSubscriptionImpl(
    private val purchasesRepository: PurchasesRepository,
    private val getSession: GetSession,
) : UseCaseImpl<GoogleDeferredPurchaseParams, ApiResult<DeviceSession>>(getSession), AcknowledgeGoogleDeferredSubscription {
    override suspend fun execute(params: GoogleDeferredPurchaseParams): ApiResult<DeviceSession> {
        // Any payload carried by the repository's Success is dropped, so the DeviceSession the
        // caller receives always comes from invalidate.
        return when (val result = purchasesRepository.acknowledgeGoogleDeferredSubscription(params)) {
            is ApiResult.Success -> getSession.invalidate()
            is ApiResult.Error -> ApiResult.Error(result.throwable)
        }
    }
}
