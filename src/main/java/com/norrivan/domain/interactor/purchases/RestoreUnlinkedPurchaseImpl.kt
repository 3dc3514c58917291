/*
 * Implements RestoreUnlinkedPurchase by forwarding PurchaseParams to
 * PurchasesRepository.restoreUnlinkedPurchase. The ApiResult<Unit> signals only success or
 * failure, carries no data, and is returned exactly as the repository gives it.
 */
package com.norrivan.domain.interactor.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.interactor.PurchaseParams
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.useCase.UseCaseCoroutineImpl

class RestoreUnlinkedPurchaseImpl(private val purchasesRepository: PurchasesRepository) :
    UseCaseCoroutineImpl<PurchaseParams, ApiResult<Unit>>(), RestoreUnlinkedPurchase {

    override suspend fun execute(params: PurchaseParams): ApiResult<Unit> =
        purchasesRepository.restoreUnlinkedPurchase(params)
}
