/*
 * Models an alternative plan: an optional label, a required legal string, the product fragment
 * with its type name, and the change direction.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment
import com.norrivan.epix.now.type.ChangePlanDirectionEnum

data class AlternativePlan(
  val label: Label?,
  val legal: String,
  val product: Product,
  val changeDirection: ChangePlanDirectionEnum
) : Fragment.Data {
  data class Label(
    val text: String
  )

  data class Product(
    val __typename: String,
    val product: com.norrivan.epix.now.fragment.Product
  )
}
