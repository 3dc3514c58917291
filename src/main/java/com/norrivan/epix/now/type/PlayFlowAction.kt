/*
 * Describes the GraphQL union PlayFlowAction over thirteen member object types, each referenced
 * through its own companion type descriptor.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class PlayFlowAction {
  companion object {
    val type = UnionType(
      name = "PlayFlowAction",
      Browse.type,
      ConfirmProvider.type,
      ContinuePlay.type,
      LogIn.type,
      Noop.type,
      OpenDetails.type,
      OpenUrl.type,
      PlayContent.type,
      PreviewContent.type,
      ShowNotice.type,
      ShowResumeNotice.type,
      StartBilling.type,
      UnlinkedProvider.type)
  }
}
