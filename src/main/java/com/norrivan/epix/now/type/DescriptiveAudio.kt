/*
 * Declares the schema descriptor for the GraphQL object DescriptiveAudio, which implements no
 * interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class DescriptiveAudio {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "DescriptiveAudio")
        .build()
  }
}
