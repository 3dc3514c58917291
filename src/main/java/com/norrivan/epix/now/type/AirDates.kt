/*
 * Declares the GraphQL object type AirDates, which implements no interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class AirDates {
  companion object {
    val type: ObjectType = ObjectType.Builder("AirDates").build()
  }
}
