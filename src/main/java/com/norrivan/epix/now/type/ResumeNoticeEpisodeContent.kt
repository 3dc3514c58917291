/*
 * Holds the built InterfaceType descriptor for the GraphQL interface ResumeNoticeEpisodeContent.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class ResumeNoticeEpisodeContent {
  companion object {
    val type = InterfaceType.Builder(
      name = "ResumeNoticeEpisodeContent"
    ).build()
  }
}
