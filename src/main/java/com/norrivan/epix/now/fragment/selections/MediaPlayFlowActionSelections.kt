/*
 * Holds the compiled selection set of the MediaPlayFlowAction fragment for the Apollo runtime,
 * built once as a list when the object is first used. It names each selected field with its
 * GraphQL type: three non-null strings, a non-null PlayFlowActionTypeEnum, and a nullable notice
 * string.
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
 * Selections of fragment MediaPlayFlowAction: a server-driven media action.
 */
object MediaPlayFlowActionSelections {
    /**
     * Unlike the Noop and OpenUrl selections, this list has no __typename and no nested
     * TypedPlayFlowAction fragment.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "continuationContext",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "id",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "playFlowActionType",
            type = PlayFlowActionTypeEnum.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "notice",
            type = GraphQLString.type
        ).build()
    )
}
