/*
 * Pairs an action label and type with a message that may be null.
 */
package com.norrivan.domain.model

data class SubscriptionAction(
    val label: String,
    val type: SubscriptionActionType,
    val message: String?
)
