/*
 * Wraps one domain offer for display, exposing its identifier, legal text and image URL, plus a
 * mutable selection flag.
 */
package com.norrivan.presentation.offers

import com.norrivan.domain.model.OfferItem
import kotlinx.coroutines.flow.MutableStateFlow

class OfferItemViewModel(private val offerItem: OfferItem) {
    val code: String
        get() = offerItem.externalIdentifier
    val legalText: String
        get() = offerItem.legalText
    val imageUrl: String
        get() = offerItem.image.url

    val isSelected = MutableStateFlow(false)
}
