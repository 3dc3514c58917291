/*
 * Declares a use case contract that takes PurchaseParams and yields an ApiResult of Unit, where
 * only success or failure matters.
 */
package com.norrivan.domain.useCase.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.useCase.PurchaseParams
import com.norrivan.domain.useCase.UseCase

interface RestoreUnlinkedPurchase : UseCase<PurchaseParams, ApiResult<Unit>>
