/*
 * Holds two session flags: ovxEnabled and whether subscription purchase is allowed.
 */
package com.norrivan.data.entity

data class UserSession(
    val ovxEnabled: Boolean,
    val canPurchaseSubscription: Boolean
)
