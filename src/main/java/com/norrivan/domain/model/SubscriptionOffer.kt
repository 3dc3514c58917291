/*
 * Wraps a list of OfferItem entries as one subscription offer.
 */
package com.norrivan.domain.model

data class SubscriptionOffer(
    val offers: List<OfferItem>
)
