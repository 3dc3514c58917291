/*
 * Lists the fields selected for an alternative plan: an optional label, the legal text, the
 * product and the direction of the plan change. The product branch hands its fields to
 * ProductSelections.__root through a Product fragment.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.ChangePlanDirectionEnum
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Label
import com.norrivan.epix.now.type.Product

object AlternativePlanSelections {
  /**
   * Used only under label, which is nullable, so text is present only when the label object itself
   * is.
   */
  private val __label = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "text",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * __typename is requested alongside the Product fragment so the runtime can check the returned
   * type against possibleTypes before applying ProductSelections.
   */
  private val __product = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "Product",
      possibleTypes = listOf("Product")
    ).selections(ProductSelections.__root)
    .build()
  )

  /**
   * label is the only nullable field here; legal, product and changeDirection are all declared
   * non-null.
   */
  val __root = listOf<CompiledSelection>(
    CompiledField.Builder(
      name = "label",
      type = Label.type
    )
    .selections(__label)
    .build(),
    CompiledField.Builder(
      name = "legal",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "product",
      type = Product.type.notNull()
    )
    .selections(__product)
    .build(),
    CompiledField.Builder(
      name = "changeDirection",
      type = ChangePlanDirectionEnum.type.notNull()
    )
    .build()
  )
}
