/*
 * Describes the user status query's response shape. userStatus holds a non-null list of non-null
 * nodes. What each node contains comes from the shared UserStatusUnionSelections tree rather than
 * being listed here, so changes to that fragment change this query's shape too.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.fragment.selections.UserStatusUnionSelections
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.UserStatus
import com.norrivan.epix.now.type.UserStatusUnion

object UserStatusQuerySelections {
  /**
   * __typename is selected beside the fragment so the fragment can be matched. Its fields apply
   * only when a node's type is EpisodeUserStatus, MovieUserStatus or SeriesUserStatus.
   */
  private val nodes: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "UserStatusUnion",
      possibleTypes = listOf("EpisodeUserStatus", "MovieUserStatus", "SeriesUserStatus")
    ).selections(UserStatusUnionSelections.__root)
    .build()
  )

  private val userStatus: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "nodes",
      type = UserStatusUnion.type.notNull().list().notNull()
    )
    .selections(nodes)
    .build()
  )

  private val root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "userStatus",
      type = UserStatus.type.notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        Query.__userStatus_resourceIds
      ).value(CompiledVariable("playlistIds"))
      .build()))
    .selections(userStatus)
    .build()
  )

  val __root: List<CompiledSelection>
    get() = root
}
