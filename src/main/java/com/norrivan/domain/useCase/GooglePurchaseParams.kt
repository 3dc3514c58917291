/*
 * Holds package, subscription and token fields as PurchaseParams, and each field is optional.
 */
package com.norrivan.domain.useCase

data class GooglePurchaseParams(
    val packageName: String = "",
    val subscriptionId: String = "",
    val purchaseToken: String = "",
) : PurchaseParams
