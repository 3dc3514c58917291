/*
 * Holds the user id and receipt id that make up the PurchaseParams for an Amazon purchase.
 */
package com.norrivan.domain.useCase

data class AmazonPurchasesParams(
    val userId: String,
    val receiptId: String
) : PurchaseParams
