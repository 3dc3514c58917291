/*
 * Declares the coroutine use case that takes PurchaseParams and yields an ApiResult carrying no
 * value.
 */
package com.norrivan.domain.interactor.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.interactor.PurchaseParams
import com.norrivan.domain.useCase.UseCaseCoroutine

interface RestoreUnlinkedPurchase : UseCaseCoroutine<PurchaseParams, ApiResult<Unit>>
