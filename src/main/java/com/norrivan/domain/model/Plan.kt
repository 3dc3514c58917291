/*
 * Sets what every plan exposes: label text that may be null, legal text and a Product.
 */
package com.norrivan.domain.model

interface Plan {
    val labelText: String?
    val legal: String
    val product: Product
}
