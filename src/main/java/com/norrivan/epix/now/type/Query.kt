/*
 * Describes the root GraphQL Query object and, alongside it, argument definitions for its fields,
 * each named __field_argument. An argument name such as id, context or supportedActions gets a
 * separate constant for every field that takes it. Code that needs an argument must therefore pick
 * the constant for that field. Each definition carries only its name.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Query {
  companion object {
    val type = ObjectType.Builder(
      name = "Query"
    ).build()

    /**
     * The three downloadFlow argument definitions are context, supportedActions and id.
     */
    val __downloadFlow_context = CompiledArgumentDefinition.Builder(
      name = "context"
    ).build()

    val __downloadFlow_supportedActions = CompiledArgumentDefinition.Builder(
      name = "supportedActions"
    ).build()

    val __downloadFlow_id = CompiledArgumentDefinition.Builder(
      name = "id"
    ).build()

    /**
     * episode takes episodeId, while episodes takes seasonId.
     */
    val __episode_episodeId = CompiledArgumentDefinition.Builder(
      name = "episodeId"
    ).build()

    val __episodes_seasonId = CompiledArgumentDefinition.Builder(
      name = "seasonId"
    ).build()

    val __menu_supportedAppSections = CompiledArgumentDefinition.Builder(
      name = "supportedAppSections"
    ).build()

    /**
     * movie, playFlow and series each get their own id definition, even though the built values
     * are alike.
     */
    val __movie_id = CompiledArgumentDefinition.Builder(
      name = "id"
    ).build()

    /**
     * The four playFlow argument definitions are supportedActions, id, behavior and context.
     */
    val __playFlow_supportedActions = CompiledArgumentDefinition.Builder(
      name = "supportedActions"
    ).build()

    val __playFlow_id = CompiledArgumentDefinition.Builder(
      name = "id"
    ).build()

    val __playFlow_behavior = CompiledArgumentDefinition.Builder(
      name = "behavior"
    ).build()

    val __playFlow_context = CompiledArgumentDefinition.Builder(
      name = "context"
    ).build()

    val __seasons_seriesId = CompiledArgumentDefinition.Builder(
      name = "seriesId"
    ).build()

    val __series_id = CompiledArgumentDefinition.Builder(
      name = "id"
    ).build()

    /**
     * subscription and userSubscription each keep a separate supportedActions definition.
     */
    val __subscription_supportedActions = CompiledArgumentDefinition.Builder(
      name = "supportedActions"
    ).build()

    val __subscriptionOffer_extraOffer = CompiledArgumentDefinition.Builder(
      name = "extraOffer"
    ).build()

    /**
     * Definition of resourceIds for the userStatus field.
     */
    val __userStatus_resourceIds = CompiledArgumentDefinition.Builder(
      name = "resourceIds"
    ).build()

    val __userSubscription_supportedActions = CompiledArgumentDefinition.Builder(
      name = "supportedActions"
    ).build()
  }
}
