/*
 * Describes the user subscription query's response shape as nested compiled selections.
 * userSubscription holds an optional status message, an optional list of labelled fields and an
 * optional plan change result. Union-typed fields select __typename together with type-conditioned
 * fragments, so their extra fields are read only for matching concrete types. Child lists are
 * declared before the lists that use them, because object properties initialize in order, and only
 * __root is exposed.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.KnownAction
import com.norrivan.epix.now.type.PlanChange
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.StatusMessage
import com.norrivan.epix.now.type.SubscriptionActionTypeEnum
import com.norrivan.epix.now.type.SubscriptionField
import com.norrivan.epix.now.type.SubscriptionFieldValueUnion
import com.norrivan.epix.now.type.UserSubscription

object UserSubscriptionQuerySelections {
  /**
   * providerName is the only nullable field here, while message must be present whenever
   * statusMessage itself is non-null.
   */
  private val statusMessage: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "message",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "providerName",
      type = GraphQLString.type
    )
    .build()
  )

  private val onSubscriptionFieldStringValue: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "text",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * Only the SubscriptionFieldStringValue member of the value union gets text. For example, a
   * value whose __typename names any other member is read as __typename alone.
   */
  private val value: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "SubscriptionFieldStringValue",
      possibleTypes = listOf("SubscriptionFieldStringValue")
    ).selections(onSubscriptionFieldStringValue)
    .build()
  )

  /**
   * type and label are required, but message may be null. The enclosing action field is typed as
   * nullable KnownAction, so a field may carry no action at all.
   */
  private val action: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = SubscriptionActionTypeEnum.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "label",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "message",
      type = GraphQLString.type
    )
    .build()
  )

  /**
   * Each field has a non-null label and value and an optional action, and each of the nested parts
   * has its own selection list above.
   */
  private val fields: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "label",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "value",
      type = SubscriptionFieldValueUnion.type.notNull()
    )
    .selections(value)
    .build(),
    CompiledField.Builder(
      name = "action",
      type = KnownAction.type
    )
    .selections(action)
    .build()
  )

  private val onPlanChangeNotSupported: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "reason",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * cta is read for every plan change result, while reason is added only when __typename is
   * PlanChangeNotSupported.
   */
  private val changePlanResult: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "cta",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "PlanChangeNotSupported",
      possibleTypes = listOf("PlanChangeNotSupported")
    ).selections(onPlanChangeNotSupported)
    .build()
  )

  private val userSubscription: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "statusMessage",
      type = StatusMessage.type
    )
    .selections(statusMessage)
    .build(),
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "fields",
      type = SubscriptionField.type.notNull().list()
    )
    .selections(fields)
    .build(),
    CompiledField.Builder(
      name = "changePlanResult",
      type = PlanChange.type
    )
    .selections(changePlanResult)
    .build()
  )

  private val root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "userSubscription",
      type = UserSubscription.type.notNull()
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        Query.__userSubscription_supportedActions
      ).value(CompiledVariable("supportedActions"))
      .build()))
    .selections(userSubscription)
    .build()
  )

  val __root: List<CompiledSelection>
    get() = root
}
