package com.norrivan.data.entity

/**
 * A Google Play subscription purchase sent in a session request.
 */
data class GooglePurchaseEntity(
    val packageName: String,
    val subscriptionId: String,
    val purchaseToken: String
)
