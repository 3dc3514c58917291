/*
 * Declares the GraphQL object type SocialSharing, a compiled definition for an argument named type
 * held in __image_type, and a fragment data marker.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.ObjectType

class SocialSharing {
  companion object {
    val __image_type: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("type").build()

    val type: ObjectType = ObjectType.Builder("SocialSharing").build()
  }

  interface Data : Fragment.Data
}
