/*
 * Value type carrying the Amazon user id and receipt id of one purchase.
 */
package com.norrivan.presentationcommonnow.purchase.amazon

import com.norrivan.presentationcommon.purchase.EpixPurchase

data class AmazonPurchase(
        val userId: String,
        val receiptId: String
) : EpixPurchase
