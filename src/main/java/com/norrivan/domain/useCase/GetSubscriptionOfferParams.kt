/*
 * Carries the inputs for an offer request: aspectRatio must always be given, while the special
 * offer identifier may stay null.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.OffersAspectRatioEnum

data class GetSubscriptionOfferParams(
    val specialOfferIdentifier: String? = null,
    val aspectRatio: OffersAspectRatioEnum,
)
