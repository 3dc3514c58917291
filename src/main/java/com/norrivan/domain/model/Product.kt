/*
 * Holds a product's identifier, name, and preformatted billing-cycle and price text; every field
 * has a default.
 */
package com.norrivan.domain.model

data class Product(
    val externalIdentifier: String = "",
    val name: String = "",
    val displayBillingCycle: String = "",
    val priceFormattedAmount: String = ""
)
