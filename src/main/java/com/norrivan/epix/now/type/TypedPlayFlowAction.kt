/*
 * Declares the GraphQL interface TypedPlayFlowAction, which ShowNotice, ShowResumeNotice,
 * StartBilling and UnlinkedProvider implement.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.InterfaceType

class TypedPlayFlowAction {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("TypedPlayFlowAction").build()
  }
}
