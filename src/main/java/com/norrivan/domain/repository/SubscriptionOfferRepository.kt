/*
 * Declares a suspending fetch of one SubscriptionOffer, selected by a params type that comes from
 * the use case layer.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.SubscriptionOffer
import com.norrivan.domain.useCase.GetSubscriptionOfferParams

interface SubscriptionOfferRepository {
    suspend fun get(
        getSubscriptionOfferParams: GetSubscriptionOfferParams,
    ): ApiResult<SubscriptionOffer>
}
