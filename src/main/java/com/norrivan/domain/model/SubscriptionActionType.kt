/*
 * Lists the subscription action kinds, including an UNKNOWN constant.
 */
package com.norrivan.domain.model

enum class SubscriptionActionType {
    CANCEL_SUBSCRIPTION,
    SUBSCRIBE,
    REACTIVE_SUBSCRIPTION,
    UPDATE_PROVIDER,
    CHOOSE_PLAN,
    CHANGE_PLAN,
    UNKNOWN
}
