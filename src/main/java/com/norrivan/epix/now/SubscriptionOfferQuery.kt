/*
 * Describes the SubscriptionOffer GraphQL query for Apollo Kotlin. The runtime reads id(),
 * document() and name() to send it, and serializeVariables writes aspectRatio and extraOffer
 * through the generated variables adapter. adapter() parses the reply into Data, which nests
 * SubscriptionOffer, its list of Offer and each offer's Image. rootField() exposes the compiled
 * selection tree rooted at the schema's Query type.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.SubscriptionOfferQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.SubscriptionOfferQuery_VariablesAdapter
import com.norrivan.epix.now.selections.SubscriptionOfferQuerySelections
import com.norrivan.epix.now.type.AspectRatioEnum

/**
 * As a data class, two queries with the same aspectRatio and extraOffer are equal. extraOffer
 * defaults to Absent, which, unlike Present(null), marks the variable as not supplied at all.
 */
data class SubscriptionOfferQuery(
  val aspectRatio: AspectRatioEnum,
  val extraOffer: Optional<String?> = Optional.Absent
) : Query<SubscriptionOfferQuery.Data> {

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
    // Passes withDefaultValues through unchanged, so the shared variables adapter decides how
    // declared defaults are written.
    SubscriptionOfferQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = SubscriptionOfferQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Query.type
  ) 
    .selections(SubscriptionOfferQuerySelections.__root)
    .build()

  data class Image(
    val aspectRatio: String,
    val url: String,
    val alt: String
  )

  data class Offer(
    val externalIdentifier: String,
    val legal: String,
    val image: Image
  )

  data class SubscriptionOffer(
    val offers: List<Offer>
  )

  data class Data(
    val subscriptionOffer: SubscriptionOffer
  ) : Query.Data

  companion object {
    const val OPERATION_ID: String =
        "bca82e489830473a31c3ab11da1e1f9a445c11bde8a22cc8ec0ba6f1ccba7567"

    const val OPERATION_NAME: String = "SubscriptionOffer"

    /**
     * Variable and field names here must match the data classes and adapters. $aspectRatio is the
     * argument to each offer's image field, and $extraOffer is the argument to subscriptionOffer.
     */
    val OPERATION_DOCUMENT: String =
        "query SubscriptionOffer(\$aspectRatio: AspectRatioEnum!, \$extraOffer: String) { subscriptionOffer(extraOffer: \$extraOffer) { offers { externalIdentifier legal image(aspectRatio: \$aspectRatio) { aspectRatio url alt } } } }"
  }
}
