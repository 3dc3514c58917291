/*
 * Shared top-level ConnectProviderOffer value, which Java callers reach through the
 * ChoosePlanOfferKt class.
 */
@file:JvmName("ChoosePlanOfferKt")

package com.norrivan.presentation.choosePlan

val connectProviderOffer = ChoosePlanOffer.ConnectProviderOffer(
    title = "Connect to Your Provider",
    subtitle = "Confirm your subscription with your TV or digital provider"
)
