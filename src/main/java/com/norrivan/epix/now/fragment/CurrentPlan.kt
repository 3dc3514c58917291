/*
 * Data for the CurrentPlan fragment: optional label text, required legal string, and a product
 * pairing __typename with a nested Product fragment.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class CurrentPlan(
  val label: Label?,
  val legal: String,
  val product: Product
) : Fragment.Data {
  data class Label(
    val text: String
  )

  data class Product(
    val __typename: String,
    val product: com.norrivan.epix.now.fragment.Product
  )
}
