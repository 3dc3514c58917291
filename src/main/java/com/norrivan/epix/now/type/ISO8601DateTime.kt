/*
 * Maps the custom scalar ISO8601DateTime to kotlin.Any, which leaves its values untyped in
 * generated models.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class ISO8601DateTime {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "ISO8601DateTime",
        className = "kotlin.Any"
    )
  }
}
