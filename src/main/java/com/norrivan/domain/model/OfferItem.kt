/*
 * Pairs an offer's external identifier and legal text with one OfferImage.
 */
package com.norrivan.domain.model

data class OfferItem(
    val externalIdentifier: String,
    val legalText: String,
    val image: OfferImage)
