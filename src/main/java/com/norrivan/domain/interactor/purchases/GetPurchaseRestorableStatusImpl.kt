/*
 * Implements the restorable-status use case by passing the PurchaseParams straight to
 * PurchasesRepository.checkPurchaseRestoreStatus and returning its ApiResult unchanged, so any
 * error mapping happens in the repository. Execute is a suspend function and must be called from a
 * coroutine.
 */
package com.norrivan.domain.interactor.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.interactor.PurchaseParams
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.useCase.UseCaseCoroutineImpl

class GetPurchaseRestorableStatusImpl(
    private val purchasesRepository: PurchasesRepository
) : UseCaseCoroutineImpl<PurchaseParams, ApiResult<RestorablePurchaseStatus>>(), GetPurchaseRestorableStatus {

    override suspend fun execute(params: PurchaseParams): ApiResult<RestorablePurchaseStatus> =
        purchasesRepository.checkPurchaseRestoreStatus(params)
}
