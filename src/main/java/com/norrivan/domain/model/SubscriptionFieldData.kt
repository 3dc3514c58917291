/*
 * Describes a labelled text field with an optional subscription action.
 */
package com.norrivan.domain.model

data class SubscriptionFieldData(
    val label: String,
    val text: String,
    val subscriptionAction: SubscriptionAction?
)
