/*
 * Declares the GraphQL object type AlternativePlan as one implementation of the Plan interface.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class AlternativePlan {
  companion object {
    val type: ObjectType = ObjectType.Builder("AlternativePlan").interfaces(listOf(Plan.type)).build()
  }
}
