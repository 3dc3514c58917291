/*
 * Defines a GraphQL query for Apollo Kotlin that asks for the subscription's plan-change choice
 * and whether the subscription can be cancelled. It takes one variable, the list of supported
 * action types. serializeVariables hands that list to the variables adapter. adapter() supplies
 * the parser that builds Data, then Subscription, then PlanChange and CanCancelSubscription.
 * rootField binds the compiled selection tree to the schema's Query type.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.ChangePlanQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.ChangePlanQuery_VariablesAdapter
import com.norrivan.epix.now.selections.ChangePlanQuerySelections
import com.norrivan.epix.now.type.SubscriptionActionTypeEnum

/**
 * supportedActions is sent as $supportedActions, which the document declares as a non-null list of
 * non-null enums, so neither the list nor its items may be null.
 */
data class ChangePlanQuery(
  val supportedActions: List<SubscriptionActionTypeEnum>
) : Query<ChangePlanQuery.Data> {
  data class Data(
    val subscription: Subscription
  ) : Query.Data

  data class Subscription(
    val planChange: PlanChange,
    val canCancelSubscription: CanCancelSubscription
  )

  /**
   * The fully qualified type is needed here because this nested class and the fragment class share
   * the name PlanChange.
   */
  data class PlanChange(
    val __typename: String,
    val cta: String,
    val planChange: com.norrivan.epix.now.fragment.PlanChange
  )

  data class CanCancelSubscription(
    val `value`: Boolean
  )

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // The adapter writes the variables object from this instance's supportedActions field.
    ChangePlanQuery_VariablesAdapter.serializeVariables(writer, this,
        customScalarAdapters, withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = ChangePlanQuery_ResponseAdapter.Data.obj()

  /**
   * The root field is named data and typed as the schema Query, with child selections that follow
   * the document's field tree.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  ).selections(ChangePlanQuerySelections.__root).build()

  companion object {
    const val OPERATION_ID: String =
        "eb77ef94544c990cf70bdce330c51798dfb78c509561a8e63e5f92aeb06bd0a7"

    // Every named fragment reachable from PlanChange is included in the text, because GraphQL
    // requires each spread fragment to be defined in the same document. The \$ escapes stop Kotlin
    // from treating the variable as a string template.
    val OPERATION_DOCUMENT: String
      get() =
          "query ChangePlan(\$supportedActions: [SubscriptionActionTypeEnum!]!) { subscription(supportedActions: \$supportedActions) { planChange { __typename cta ...PlanChange } canCancelSubscription { value } } }  fragment Product on Product { externalIdentifier name displayBillingCycle price { formattedAmount } }  fragment AlternativePlan on AlternativePlan { label { text } legal product { __typename ...Product } changeDirection }  fragment CurrentPlan on CurrentPlan { label { text } legal product { __typename ...Product } }  fragment Plan on Plan { __typename ... on AlternativePlan { __typename ...AlternativePlan } ... on CurrentPlan { __typename ...CurrentPlan } }  fragment PlanSelection on PlanSelection { cta selection { __typename ...Plan } }  fragment PlanChangeNotSupported on PlanChangeNotSupported { cta reason }  fragment PlanChange on PlanChange { __typename ... on PlanSelection { __typename ...PlanSelection } ... on PlanChangeNotSupported { __typename ...PlanChangeNotSupported } }"

    const val OPERATION_NAME: String = "ChangePlan"
  }
}
