/*
 * Selects the fields of a Browse action, which consist only of __typename plus the shared typed
 * play-flow action fields.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString

object BrowseSelections {
  /**
   * The fragment applies when __typename is any of the 14 names in possibleTypes, the same list
   * ConfirmProviderSelections uses, so Browse reuses TypedFlowActionSelections.__root.
   */
  val __root = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "TypedPlayFlowAction",
      possibleTypes = listOf("Browse", "ConfirmProvider", "ContinuePlay",
          "DownloadContent", "LogIn", "Noop", "OpenDetails", "OpenUrl", "PlayContent",
          "PreviewContent", "ShowNotice", "ShowResumeNotice", "StartBilling", "UnlinkedProvider")
    ).selections(TypedFlowActionSelections.__root)
    .build()
  )
}
