/*
 * Selects __typename and spreads TypedFlowActionSelections.__root under the TypedPlayFlowAction
 * condition. LogIn defines no fields beyond that shared set.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString

object LogInSelections {
    /**
     * "LogIn" is among the fourteen possible types, so a LogIn response matches the spread. A type
     * outside the list would get only __typename.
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
