/*
 * Wraps a Play Billing purchase as the app's store-neutral purchase type.
 */
package com.norrivan.presentationcommon.purchase.google

import com.android.billingclient.api.Purchase
import com.norrivan.presentationcommon.purchase.EpixPurchase

data class GooglePurchase(
    val sku: String,
    val purchaseToken: String,
    val packageName: String
) : EpixPurchase

/**
 * Keeps only the first product ID; first() throws if the purchase lists no products.
 */
fun Purchase.toGooglePurchase() = GooglePurchase(
    sku = products.first(),
    packageName = packageName,
    purchaseToken = purchaseToken
)
