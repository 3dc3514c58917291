/*
 * Describes the selection tree for a playFlow query. It is a single nullable playFlow field that
 * takes four arguments, each bound to an operation variable. Its contents come entirely from
 * PlayFlowActionSelections.__root, attached through one fragment.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.PlayFlowActionSelections
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.PlayFlowAction
import com.norrivan.epix.now.type.Query

@Suppress(
  "NAME_SHADOWING",
  "unused"
)
object PlayQuerySelections {
  /**
   * The playFlow result can be any of the thirteen types listed in possibleTypes. __typename is
   * selected so the fragment can be matched against the concrete type that comes back, and the
   * fields themselves come from the shared fragment selections.
   */
  private val __playFlow = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "PlayFlowAction",
      possibleTypes = listOf("Browse", "ConfirmProvider", "ContinuePlay", "LogIn", "Noop", "OpenDetails",
          "OpenUrl", "PlayContent", "PreviewContent", "ShowNotice", "ShowResumeNotice", "StartBilling",
          "UnlinkedProvider")
    ).selections(PlayFlowActionSelections.__root).build()
  )

  /**
   * Each argument is bound to its variable by name, not by position. So behavior, context, id and
   * supportedActions must all be among the operation's variables, and playFlow being nullable lets
   * a null result parse.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "playFlow",
      type = PlayFlowAction.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__playFlow_behavior
      )
            .value(CompiledVariable("behavior"))
            .build(),
      CompiledArgument.Builder(
        Query.__playFlow_context
      ).value(CompiledVariable("context"))
            .build(),
      CompiledArgument.Builder(
        Query.__playFlow_id
      ).value(CompiledVariable("id"))
            .build(),
      CompiledArgument.Builder(
        Query.__playFlow_supportedActions
      ).value(CompiledVariable("supportedActions"))
            .build()
    )).selections(__playFlow).build()
  )
}
