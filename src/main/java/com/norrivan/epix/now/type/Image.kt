/*
 * Declares the schema descriptor for the GraphQL object Image, which implements no interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class Image {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "Image")
        .build()
  }
}
