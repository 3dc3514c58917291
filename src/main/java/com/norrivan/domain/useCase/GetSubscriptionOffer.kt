/*
 * Declares a use case contract that maps offer params to an ApiResult holding a SubscriptionOffer.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.SubscriptionOffer

interface GetSubscriptionOffer :
    UseCase<GetSubscriptionOfferParams, ApiResult<SubscriptionOffer>>
