/*
 * Holds two Boolean user flags, both false unless set, so LoggedInUser() enables neither.
 */
package com.norrivan.domain.model

data class LoggedInUser(
    val ovxEnabled: Boolean = false,
    val canPurchaseSubscription: Boolean = false
)
