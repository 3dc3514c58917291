/*
 * Acknowledges a purchase through PurchasesRepository and, when that succeeds, returns the result
 * of getSession.invalidate() as the new session. getSession also goes to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.repository.PurchasesRepository

class AcknowledgePurchaseImpl(
    private val purchasesRepository: PurchasesRepository,
    private val getSession: GetSession,
) : UseCaseImpl<PurchaseParams, ApiResult<DeviceSession>>(getSession), AcknowledgePurchase {
    override suspend fun execute(params: PurchaseParams): ApiResult<DeviceSession> {
        // The repository's success value is ignored. On failure, only its throwable is kept,
        // wrapped in a fresh Error typed for DeviceSession.
        return when (val result = purchasesRepository.acknowledgePurchase(params)) {
            is ApiResult.Success -> getSession.invalidate()
            is ApiResult.Error -> ApiResult.Error(result.throwable)
        }
    }
}
