/*
 * Describes the download-flow query. downloadFlow is called with a context and an identifier taken
 * from the operation variables, plus a fixed list of supported actions. Its possibly null result
 * is read through the shared DownloadFlowAction fragment, after its __typename.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.DownloadFlowActionSelections
import com.norrivan.epix.now.type.DownloadFlowAction
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Query

object DownloadQuerySelections {
  /**
   * The fragment covers six concrete action types, matching the six action names that __root
   * passes as supportedActions.
   */
  private val __downloadFlow: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "DownloadFlowAction",
      possibleTypes = listOf("DownloadContent", "LogIn", "Noop", "OpenUrl", "ShowNotice",
      "StartBilling")
    ).selections(DownloadFlowActionSelections.__root).build()
  )

  /**
   * supportedActions is a literal rather than a variable, so every request sends the same six
   * actions; the identifier variable feeds the argument named by Query.__downloadFlow_id.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "downloadFlow",
      type = DownloadFlowAction.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__downloadFlow_context
      ).value(CompiledVariable("context")).build(),
      CompiledArgument.Builder(
        Query.__downloadFlow_id
      ).value(CompiledVariable("identifier")).build(),
      CompiledArgument.Builder(
        Query.__downloadFlow_supportedActions
      ).value(
        listOf(
          "noop",
          "show_notice",
          "log_in",
          "download_content",
          "open_url",
          "start_billing"
        )
      ).build()
    )).selections(__downloadFlow).build()
  )
}
