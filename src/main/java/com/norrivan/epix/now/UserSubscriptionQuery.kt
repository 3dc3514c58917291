/*
 * Declares a GraphQL query for the current user's subscription, parameterized by the list of
 * action types the caller supports, together with the typed Kotlin model its response is read
 * into. Apollo identifies the operation through id(), document() and name(). It writes
 * supportedActions through the generated variables adapter in serializeVariables, then parses the
 * response JSON into Data with adapter(). The nested data classes mirror the selection set.
 * Nullable properties match nullable schema fields, and the on-prefixed properties hold inline
 * fragment fields.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.UserSubscriptionQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.UserSubscriptionQuery_VariablesAdapter
import com.norrivan.epix.now.selections.UserSubscriptionQuerySelections
import com.norrivan.epix.now.type.SubscriptionActionTypeEnum

data class UserSubscriptionQuery(
    val supportedActions: List<SubscriptionActionTypeEnum>,
) : Query<UserSubscriptionQuery.Data> {
    companion object {
        const val OPERATION_ID: String =
            "dd3d3d0c473ec85267c8f82382d529d1846fcc4dacfb182d95cf65088acd1ad2"

        /**
         * Built by a getter, so the text is produced on each read. ${'$'} emits a literal dollar
         * sign so Kotlin does not interpolate $supportedActions.
         */
        val OPERATION_DOCUMENT: String
            get() =
                "query UserSubscription(${'$'}supportedActions: [SubscriptionActionTypeEnum!]!) { userSubscription(supportedActions: ${'$'}supportedActions) { statusMessage { message providerName } __typename fields { __typename label value { __typename ... on SubscriptionFieldStringValue { __typename text } } action { __typename type label message } } changePlanResult { __typename cta ... on PlanChangeNotSupported { reason } } } }"

        const val OPERATION_NAME: String = "UserSubscription"
    }

    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        withDefaultValues: Boolean,
    ) {
        // Passes this instance so the adapter can read supportedActions; withDefaultValues is
        // forwarded unchanged.
        UserSubscriptionQuery_VariablesAdapter.serializeVariables(writer, 
                this, customScalarAdapters, withDefaultValues)
    }

    override fun adapter(): Adapter<Data> =
            UserSubscriptionQuery_ResponseAdapter.Data.obj()

    /**
     * The type here is the schema's Query type, not the Apollo Query interface implemented above.
     * Both share the simple name, hence the fully qualified reference.
     */
    override fun rootField(): CompiledField = CompiledField.Builder(
            name = "data",
            type = com.norrivan.epix.now.type.Query.type
        ).selections(UserSubscriptionQuerySelections.__root).build()

    data class Data(
        val userSubscription: UserSubscription,
    ) : Query.Data

    data class UserSubscription(
        val statusMessage: StatusMessage?,
        val __typename: String,
        val fields: List<Field>?,
        val changePlanResult: ChangePlanResult?,
    )

    data class StatusMessage(
        val message: String,
        val providerName: String?,
    )

    data class Field(
        val __typename: String,
        val label: String,
        val value: Value,
        val action: Action?,
    )

    /**
     * The string text arrives only through onSubscriptionFieldStringValue, matching the
     * SubscriptionFieldStringValue fragment, so other concrete value types carry just __typename.
     */
    data class Value(
        val __typename: String,
        val onSubscriptionFieldStringValue: OnSubscriptionFieldStringValue?,
    )

    data class Action(
        val __typename: String,
        val type: SubscriptionActionTypeEnum,
        val label: String,
        val message: String?,
    )

    /**
     * cta is selected for every result, while reason is selected only through the
     * PlanChangeNotSupported fragment.
     */
    data class ChangePlanResult(
        val __typename: String,
        val cta: String,
        val onPlanChangeNotSupported: OnPlanChangeNotSupported?,
    )

    data class OnSubscriptionFieldStringValue(
        val __typename: String,
        val text: String,
    )

    data class OnPlanChangeNotSupported(
        val reason: String,
    )
}
