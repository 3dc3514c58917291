/*
 * Declares a use case contract that takes PurchaseParams and yields an ApiResult describing the
 * purchase's RestorablePurchaseStatus.
 */
package com.norrivan.domain.useCase.purchases

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.useCase.PurchaseParams
import com.norrivan.domain.useCase.UseCase

interface GetPurchaseRestorableStatus : UseCase<PurchaseParams, ApiResult<RestorablePurchaseStatus>>
