/*
 * Describes the GraphQL union DownloadFlowAction, which has six possible members, among them
 * DownloadContent, LogIn, ShowNotice and StartBilling.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.UnionType

class DownloadFlowAction {
  companion object {
    val type: UnionType = UnionType(name = "DownloadFlowAction", DownloadContent.type,
        LogIn.type, Noop.type, OpenUrl.type, ShowNotice.type, StartBilling.type)
  }
}
