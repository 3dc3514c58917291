/*
 * Holds a GraphQL play-flow action fragment; every field but the nullable notice must be present.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment
import com.norrivan.epix.now.type.PlayFlowActionTypeEnum

data class MediaPlayFlowAction(
  val continuationContext: String,
  val cta: String,
  val id: String,
  val playFlowActionType: PlayFlowActionTypeEnum,
  val notice: String?,
) : Fragment.Data
