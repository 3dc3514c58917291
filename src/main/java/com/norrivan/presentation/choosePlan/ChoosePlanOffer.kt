/*
 * Closed set of offer variants: two carry a title and subtitle, and one carries a SKU with legal
 * text and an image, so a when over them needs no else branch.
 */
package com.norrivan.presentation.choosePlan

sealed class ChoosePlanOffer {
    data class ConnectProviderOffer(
        val title : String,
        val subtitle : String,
    ) : ChoosePlanOffer()

    data class RestorePurchaseOffer(
        val title : String,
        val subtitle : String,
    ) : ChoosePlanOffer()

    data class SkuOffer(
        val sku: String,
        val legalText: String,
        val imageUrl: String,
        val imageContentDescription: String
    ) : ChoosePlanOffer()
}
