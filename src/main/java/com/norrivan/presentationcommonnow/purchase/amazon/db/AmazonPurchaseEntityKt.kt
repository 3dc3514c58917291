/*
 * Turns a stored Amazon purchase row into AmazonPurchase, passing userId then receiptId;
 * marketplace and isValid are dropped.
 */
@file:JvmName("AmazonPurchaseEntityKt")

package com.norrivan.presentationcommonnow.purchase.amazon.db

import com.norrivan.presentationcommonnow.purchase.amazon.AmazonPurchase

fun AmazonPurchaseEntity.toAmazonPurchase(): AmazonPurchase {
    return AmazonPurchase(
        userId,
        receiptId
    )
}
