/*
 * Converts a stored purchase row to the AmazonPurchase model, leaving out marketplace and isValid.
 */
@file:JvmName("AmazonPurchaseEntityKt")

package com.norrivan.presentationcommon.purchase.amazon.db

import com.norrivan.presentationcommon.purchase.amazon.AmazonPurchase

fun AmazonPurchaseEntity.toAmazonPurchase(): AmazonPurchase {
    // Positional arguments put userId before receiptId, the reverse of the entity's field order.
    return AmazonPurchase(
        this.userId,
        this.receiptId,
        this.hasLwaConsent
    )
}
