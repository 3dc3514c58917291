/*
 * Selects __typename and spreads the TypedPlayFlowAction fragment, whose fields come entirely from
 * TypedFlowActionSelections.__root. ContinuePlay adds no fields of its own.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString

object ContinuePlaySelections {
    /**
     * The spread applies only when the returned __typename is one of the fourteen listed types.
     * For any other type, the result carries just __typename.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "TypedPlayFlowAction",
            possibleTypes = listOf("Browse", "ConfirmProvider", "ContinuePlay", "DownloadContent", "LogIn",
        "Noop", "OpenDetails", "OpenUrl", "PlayContent", "PreviewContent", "ShowNotice", "ShowResumeNotice",
        "StartBilling", "UnlinkedProvider")
        ).selections(TypedFlowActionSelections.__root).build()
    )
}
