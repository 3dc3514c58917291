/*
 * Describes the subscription offer query's response shape as a tree of compiled field selections.
 * root holds subscriptionOffer, which holds the offers list, and each offer holds one image. Each
 * level is a private list that its parent attaches through selections(), and only __root is
 * exposed. Neither argument gets a fixed value here: each is bound to an operation variable,
 * extraOffer or aspectRatio, whose value is supplied when the query runs.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.OfferImage
import com.norrivan.epix.now.type.OfferItem
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.SubscriptionOffer

object SubscriptionOfferQuerySelections {
  /**
   * All three image fields are non-null strings, so an image lacking aspectRatio, url or alt does
   * not match this shape.
   */
  private val image: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "aspectRatio",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "url",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "alt",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  private val offers: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "externalIdentifier",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "legal",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "image",
      type = OfferImage.type.notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        OfferItem.__image_aspectRatio
      ).value(CompiledVariable("aspectRatio"))
      .build()))
    .selections(image)
    .build()
  )

  private val subscriptionOffer: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "offers",
      type = OfferItem.type.notNull().list().notNull()
    )
    .selections(offers)
    .build()
  )

  /**
   * root is declared after its children because object properties initialize top to bottom. If it
   * were moved earlier, it would read child lists that are not yet set.
   */
  private val root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "subscriptionOffer",
      type = SubscriptionOffer.type.notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        Query.__subscriptionOffer_extraOffer
      ).value(CompiledVariable("extraOffer"))
      .build()))
    .selections(subscriptionOffer)
    .build()
  )

  val __root: List<CompiledSelection>
    get() = root
}
