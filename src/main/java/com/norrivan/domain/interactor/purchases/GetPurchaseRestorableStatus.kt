/*
 * Declares the coroutine use case contract that takes PurchaseParams and returns an ApiResult
 * wrapping a RestorablePurchaseStatus.
 */
package com.norrivan.domain.interactor.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.interactor.PurchaseParams
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.useCase.UseCaseCoroutine

interface GetPurchaseRestorableStatus :
    UseCaseCoroutine<PurchaseParams, ApiResult<RestorablePurchaseStatus>>
