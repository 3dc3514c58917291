/*
 * Holds a required disclaimer, an optional title and an optional primary action with its cta
 * string.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class Success(
  val __typename: String,
  val title: String?,
  val disclaimer: String,
  val primaryAction: PrimaryAction?,
) : Fragment.Data {
  data class PrimaryAction(
    val cta: String,
  )
}
