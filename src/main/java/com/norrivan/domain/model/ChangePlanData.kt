/*
 * Bundles a plan-change call-to-action, its ChangePlanType and whether cancelling the subscription
 * is allowed.
 */
package com.norrivan.domain.model

data class ChangePlanData(
    val cta: String,
    val canCancelSubscription: Boolean,
    val changePlanType: ChangePlanType
)
