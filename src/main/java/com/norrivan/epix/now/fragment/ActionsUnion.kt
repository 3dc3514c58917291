/*
 * Models a union value as its type name plus one nullable field per member type, set when that
 * type matched.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment
import com.norrivan.epix.now.type.BasicActionTypeEnum

data class ActionsUnion(
  val __typename: String,
  val onMediaBasicAction: OnMediaBasicAction?,
  val onMediaPlayFlowAction: OnMediaPlayFlowAction?
) : Fragment.Data {
  data class OnMediaBasicAction(
    val cta: String,
    val mediaBasicActionType: BasicActionTypeEnum
  )

  /**
   * Keeps the type name beside the nested play-flow fragment data.
   */
  data class OnMediaPlayFlowAction(
    val __typename: String,
    val mediaPlayFlowAction: MediaPlayFlowAction
  )
}
