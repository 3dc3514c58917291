/*
 * Maps a billing-library Purchase to GooglePurchase using its first SKU; a purchase with no SKUs
 * makes first() throw.
 */
@file:JvmName("GooglePurchaseKt")

package com.norrivan.presentationcommonnow.purchase.google

import com.android.billingclient.api.Purchase

fun Purchase.toGooglePurchase(): GooglePurchase {
    return GooglePurchase(
        sku = skus.first(),
        packageName = packageName,
        purchaseToken = purchaseToken
    )
}
