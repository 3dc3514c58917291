/*
 * Holds the built ObjectType descriptor for the GraphQL object Product.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Product {
  companion object {
    val type = ObjectType.Builder(
      name = "Product"
    ).build()
  }
}
