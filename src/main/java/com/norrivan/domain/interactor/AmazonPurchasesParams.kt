/*
 * Amazon user id and receipt id, usable as PurchaseParams.
 */
package com.norrivan.domain.interactor

data class AmazonPurchasesParams(
    val userId: String,
    val receiptId: String
) : PurchaseParams
