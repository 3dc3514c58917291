/*
 * Holds the SKU, purchase token and package name of one Google Play purchase.
 */
package com.norrivan.presentationcommonnow.purchase.google

import com.norrivan.presentationcommon.purchase.EpixPurchase

data class GooglePurchase(
    val sku: String,
    val purchaseToken: String,
    val packageName: String
) : EpixPurchase
