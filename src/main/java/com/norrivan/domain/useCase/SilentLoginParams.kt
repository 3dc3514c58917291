/*
 * Silent login input: idToken is required, and the other fields default to null.
 */
package com.norrivan.domain.useCase

data class SilentLoginParams(
    val packageName: String? = null,
    val subscriptionId: String? = null,
    val purchaseToken: String? = null,
    val idToken: String
)
