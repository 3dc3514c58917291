/*
 * Fixed list of subscription action types that the Koin module passes to
 * GetSubscriptionStatusImpl.
 */
package com.norrivan.presentation.subscriptions

import com.norrivan.domain.model.SubscriptionActionType

val supportedSubscriptionActions =
    listOf(
        SubscriptionActionType.SUBSCRIBE,
        SubscriptionActionType.UPDATE_PROVIDER,
        SubscriptionActionType.CHANGE_PLAN,
    )
