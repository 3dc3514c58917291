/*
 * Declares the selection tree for the mobile genres query. The root field genres is a non-null
 * list of non-null Genres, and each selects a required name and an optional collectionShortName.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Genres
import com.norrivan.epix.now.type.GraphQLString

@Suppress(
  "UNCHECKED_CAST",
  "RedundantVisibilityModifier",
)
object MobileGenresQuerySelections {
  private val __genres: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "name",
          type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "collectionShortName",
          type = GraphQLString.type
      ).build()
  )

  /**
   * notNull() applied both before and after list() requires the list and every element in it to be
   * present.
   */
  val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "genres",
          type = Genres.type.notNull().list().notNull()
      )
      .selections(__genres)
      .build()
  )
}
