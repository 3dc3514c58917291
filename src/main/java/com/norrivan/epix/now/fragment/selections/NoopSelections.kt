/*
 * Holds the compiled selection set of the Noop fragment: __typename plus an inline
 * TypedPlayFlowAction fragment that pulls in TypedFlowActionSelections.__root for any of its
 * fourteen possible types.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Action
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.PlayFlowActionEnum
import com.norrivan.epix.now.type.PlayFlowActionTypeEnum

/**
 * Selections of fragment Noop: only the shared action fields.
 */
object NoopSelections {
    /**
     * __typename is selected so that the concrete type can be matched against possibleTypes; every
     * listed name, Noop included, gets the shared fields.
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
