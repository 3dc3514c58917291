/*
 * Holds a subscription's provider, state, trial, billing and plan-change details as nullable
 * strings; canChangePlan is never null.
 */
package com.norrivan.domain.model

data class SubscriptionStatus(
    val provider: String?,
    val status: String?,
    val freeTrialEndDate: String?,
    val nextBillingDate: String?,
    val accessUntil: String?,
    val planChangeDescription: String?,
    val planChangeStatus: String?,
    val canChangePlan: Boolean
)
