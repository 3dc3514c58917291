/*
 * Enumerates two offer aspect ratios, while OfferImage keeps its ratio as a plain String.
 */
package com.norrivan.domain.model

enum class OffersAspectRatioEnum { AR_3_4, AR_4_3 }
