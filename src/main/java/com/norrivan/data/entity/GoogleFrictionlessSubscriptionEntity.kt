package com.norrivan.data.entity

/**
 * A Google Play subscription together with the user's Google ID token, sent in a session request
 * for a frictionless restore.
 */
data class GoogleFrictionlessSubscriptionEntity(
    val packageName: String,
    val subscriptionId: String,
    val purchaseToken: String,
    val idToken: String
)
