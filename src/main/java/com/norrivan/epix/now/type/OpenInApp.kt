/*
 * Declares the GraphQL object type OpenInApp, registered as implementing TypedPlayFlowAction, with
 * a fragment data marker.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.ObjectType

/**
 * PlayFlowAction Presentation Type for openInApp
 */
class OpenInApp {
  companion object {
    val type: ObjectType = ObjectType.Builder("OpenInApp")
        .interfaces(listOf(TypedPlayFlowAction.type)).build()
  }

  interface Data : Fragment.Data
}
