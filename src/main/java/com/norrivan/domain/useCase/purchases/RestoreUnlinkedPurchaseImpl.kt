/*
 * Implements RestoreUnlinkedPurchase by passing the PurchaseParams to
 * PurchasesRepository.restoreUnlinkedPurchase and returning the ApiResult unchanged.
 */
package com.norrivan.domain.useCase.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.useCase.PurchaseParams
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * The UseCaseImpl constructor is called with no arguments here, so no GetSession is supplied.
 */
class RestoreUnlinkedPurchaseImpl(
    private val purchasesRepository: PurchasesRepository,
) : UseCaseImpl<PurchaseParams, ApiResult<Unit>>(), RestoreUnlinkedPurchase {

    public override suspend fun execute(params: PurchaseParams): ApiResult<Unit> {
        return purchasesRepository.restoreUnlinkedPurchase(params)
    }
}
