/*
 * Declares the selection tree for the TV genres query: a non-null list of non-null Genres, each
 * with id, name, optional collectionShortName and an optional image. The image field carries
 * arguments that mix literal values with the imageType and imageVariant variables. Those variables
 * are written by the variables adapter, and the response is read by TvGenresQuery_ResponseAdapter.
 * The inner lists come first because object properties initialize in order.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Genres
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image

@Suppress(
  "UNCHECKED_CAST",
  "RedundantVisibilityModifier",
)
object TvGenresQuerySelections {
  private val __image: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "location",
          type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * These four fields line up with the names and nullability that the Genre response adapter
   * reads.
   */
  private val __genres: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "id",
          type = GraphQLID.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "name",
          type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "collectionShortName",
          type = GraphQLString.type
      ).build(),
      CompiledField.Builder(
          name = "image",
          type = Image.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(Genres.__image_type).value(mapOf(
          "aspectRatio" to "AR_16_6",
          "size" to "large",
          "type" to CompiledVariable("imageType"),
          "variant" to CompiledVariable("imageVariant")
        )).build()
        ))
      .selections(__image)
      .build()
  )

  val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "genres",
          type = Genres.type.notNull().list().notNull()
      )
      .selections(__genres)
      .build()
  )
}
