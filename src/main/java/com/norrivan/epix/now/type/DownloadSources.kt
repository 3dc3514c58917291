/*
 * Declares the schema descriptor for the GraphQL object DownloadSources, which implements no
 * interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class DownloadSources {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "DownloadSources")
        .build()
  }
}
