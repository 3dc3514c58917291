/*
 * Describes, as Apollo compiled selections, which fields are read for an actions union value. The
 * root list always selects __typename, then adds one branch per concrete type. A MediaBasicAction
 * object contributes its own basic-action fields. A MediaPlayFlowAction object pulls in the
 * selections shared through MediaPlayFlowActionSelections.__root.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.BasicActionTypeEnum
import com.norrivan.epix.now.type.GraphQLString

object ActionsUnionSelections {
  /**
   * The alias makes the response carry the enum under the key mediaBasicActionType, so readers
   * must look it up by that name rather than basicActionType.
   */
  private val __onMediaBasicAction = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "cta",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "basicActionType",
      type = BasicActionTypeEnum.type.notNull()
    )
    .alias("mediaBasicActionType")
    .build()
  )

  /**
   * Requests __typename again inside the branch so the nested MediaPlayFlowAction fragment can be
   * matched against its possibleTypes before MediaPlayFlowActionSelections.__root is applied.
   */
  private val __onMediaPlayFlowAction = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "MediaPlayFlowAction",
      possibleTypes = listOf("MediaPlayFlowAction")
    ).selections(MediaPlayFlowActionSelections.__root)
    .build()
  )

  /**
   * A __typename outside the two listed types matches neither fragment and yields only __typename.
   */
  val __root = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "MediaBasicAction",
      possibleTypes = listOf("MediaBasicAction")
    ).selections(__onMediaBasicAction)
    .build(),
    CompiledFragment.Builder(
      typeCondition = "MediaPlayFlowAction",
      possibleTypes = listOf("MediaPlayFlowAction")
    ).selections(__onMediaPlayFlowAction)
    .build()
  )
}
