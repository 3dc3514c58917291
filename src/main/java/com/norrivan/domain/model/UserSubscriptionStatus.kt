/*
 * Bundles subscription fields, a plan-change restriction and a status message, each of which may
 * be null.
 */
package com.norrivan.domain.model

data class UserSubscriptionStatus(
    val subscriptionFieldsData: List<SubscriptionFieldData>?,
    val changePlanNotSupported: ChangePlanNotSupported?,
    val statusMessage: StatusMessage?,
)
