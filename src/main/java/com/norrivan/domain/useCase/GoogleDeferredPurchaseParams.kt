/*
 * Holds Google purchase fields plus a target subscription id as PurchaseParams, and each field
 * defaults to empty.
 */
package com.norrivan.domain.useCase

data class GoogleDeferredPurchaseParams(
    val packageName: String = "",
    val subscriptionId: String = "",
    val purchaseToken: String = "",
    val targetSubscriptionId: String = ""
) : PurchaseParams
