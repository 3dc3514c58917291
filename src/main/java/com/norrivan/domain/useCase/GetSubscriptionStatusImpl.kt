/*
 * Looks up the user's subscription status by passing the repository the list of action types that
 * was fixed when this object was built. GetSession only goes to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.model.UserSubscriptionStatus
import com.norrivan.domain.repository.PurchasesRepository

class GetSubscriptionStatusImpl(
    private val purchasesRepository: PurchasesRepository,
    private val supportedActions: List<SubscriptionActionType>,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<UserSubscriptionStatus>>(getSession),
    GetSubscriptionStatus {
    /**
     * The Unit params are ignored, and every call sends the repository the same injected
     * supportedActions list.
     */
    override suspend fun execute(params: Unit): ApiResult<UserSubscriptionStatus> =
        purchasesRepository.status(supportedActions)
}
