/*
 * Holds the built ObjectType descriptor for the GraphQL object ResumeSeriesData.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class ResumeSeriesData {
  companion object {
    val type = ObjectType.Builder(
      name = "ResumeSeriesData"
    ).build()
  }
}
