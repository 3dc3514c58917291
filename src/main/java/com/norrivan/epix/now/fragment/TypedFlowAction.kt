/*
 * Holds a fragment's single required `type` field as an enum value.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment
import com.norrivan.epix.now.type.PlayFlowActionEnum

data class TypedFlowAction(
  val type: PlayFlowActionEnum
) : Fragment.Data
