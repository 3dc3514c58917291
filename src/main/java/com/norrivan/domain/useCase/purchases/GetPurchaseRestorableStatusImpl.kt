/*
 * Implements GetPurchaseRestorableStatus by passing the PurchaseParams to
 * PurchasesRepository.checkPurchaseRestoreStatus and returning the ApiResult unchanged.
 */
package com.norrivan.domain.useCase.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.useCase.PurchaseParams
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * Unlike the movie, page and search use cases, this one calls the UseCaseImpl constructor with no
 * arguments, so no GetSession is supplied.
 */
class GetPurchaseRestorableStatusImpl(
    private val purchasesRepository: PurchasesRepository,
) : UseCaseImpl<PurchaseParams, ApiResult<RestorablePurchaseStatus>>(), GetPurchaseRestorableStatus {

    public override suspend fun execute(params: PurchaseParams): ApiResult<RestorablePurchaseStatus> {
        return purchasesRepository.checkPurchaseRestoreStatus(params)
    }
}
