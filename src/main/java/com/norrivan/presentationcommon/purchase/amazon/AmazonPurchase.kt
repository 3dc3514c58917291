/*
 * Pairs the Amazon user and receipt ids as an EpixPurchase, with hasLwaConsent defaulting to
 * false.
 */
package com.norrivan.presentationcommon.purchase.amazon

import com.norrivan.presentationcommon.purchase.EpixPurchase

data class AmazonPurchase (
    val userId: String,
    val receiptId: String,
    val hasLwaConsent: Boolean = false): EpixPurchase
