/*
 * Describes the menu query. menu is fetched with the supportedAppSections variable and yields a
 * non-null list of non-null app sections, each with a name, a title and an optional list of icons.
 * The icon request is fixed here, so only one image spec is ever asked for.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.AppSections
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.Menu
import com.norrivan.epix.now.type.Query

object GetMenuQuerySelections {
  private val __images: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "location",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * images is [Image!] without an outer notNull, so a section may have no list at all, but any
   * list that is present holds no null entries; the argument asks for the small default icon at
   * aspect ratio AR_4_4.
   */
  private val __appSections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "images",
      type = Image.type.notNull().list()
    ).arguments(listOf(
      CompiledArgument.Builder(
        AppSections.__images_types
      ).value(
        listOf(
          mapOf(
            "aspectRatio" to "AR_4_4",
            "size" to "small",
            "type" to "icon",
            "variant" to "default"
          )
        )
      ).build()
    )).selections(__images).build()
  )

  private val __menu: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "appSections",
      type = AppSections.type.notNull().list().notNull()
    ).selections(__appSections).build()
  )

  /**
   * supportedAppSections is passed through from the caller's variables.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "menu",
      type = Menu.type.notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        Query.__menu_supportedAppSections
      ).value(CompiledVariable("supportedAppSections")).build()
    )).selections(__menu).build()
  )
}
