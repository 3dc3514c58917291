/*
 * Declares the GraphQL object type RequiredUserAction and a marker interface for fragment data of
 * it.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.ObjectType

/**
 * Required User Action data.
 */
class RequiredUserAction {
  companion object {
    val type: ObjectType = ObjectType.Builder("RequiredUserAction").build()
  }

  interface Data : Fragment.Data
}
