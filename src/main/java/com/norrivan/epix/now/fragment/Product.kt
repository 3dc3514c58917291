/*
 * Holds a product's identifier, name, billing cycle label and formatted price as fragment data.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class Product(
  val externalIdentifier: String,
  val name: String,
  val displayBillingCycle: String,
  val price: Price
) : Fragment.Data {
  data class Price(
    val formattedAmount: String
  )
}
