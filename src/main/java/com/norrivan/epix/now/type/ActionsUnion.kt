/*
 * Declares a GraphQL union whose two members are MediaBasicAction and MediaPlayFlowAction.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class ActionsUnion {
  companion object {
    val type: UnionType = UnionType("ActionsUnion", MediaBasicAction.type, MediaPlayFlowAction.type)
  }
}
