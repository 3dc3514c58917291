/*
 * Fetches a subscription offer by handing the params straight to the repository. GetSession is not
 * kept here; it only goes to the UseCaseImpl constructor.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.SubscriptionOffer
import com.norrivan.domain.repository.SubscriptionOfferRepository

class GetSubscriptionOfferImpl(
    private val subscriptionOfferRepository: SubscriptionOfferRepository,
    getSession: GetSession
) : UseCaseImpl<GetSubscriptionOfferParams, ApiResult<SubscriptionOffer>>(getSession), GetSubscriptionOffer {
    /**
     * Nothing is mapped or caught at this level, so the repository's ApiResult comes back as is.
     */
    override suspend fun execute(params: GetSubscriptionOfferParams): ApiResult<SubscriptionOffer> =
        subscriptionOfferRepository.get(params)
}
