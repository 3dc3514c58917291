/*
 * Declares the custom scalar Second, mapped to kotlin.Any on the Kotlin side.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class Second {
  companion object {
    val type: CustomScalarType = CustomScalarType("Second", "kotlin.Any")
  }
}
