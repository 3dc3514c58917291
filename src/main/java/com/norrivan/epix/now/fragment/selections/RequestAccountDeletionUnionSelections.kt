/*
 * Lists the selections for the RequestAccountDeletionUnion fragment: __typename at the root
 * decides which of two inline fragments applies, Success with its own fields or FailResult, whose
 * fields come from FailResultSelections.__root. The private lists sit beneath __root and are
 * declared before it because object properties initialize in declaration order.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Success

/**
 * Selections of fragment RequestAccountDeletionUnion: the success notice or the failure.
 */
object RequestAccountDeletionUnionSelections {
    private val __primaryAction: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Only title and primaryAction may be null here; primaryAction, when present, must carry a
     * non-null cta.
     */
    private val __onSuccess: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "disclaimer",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "primaryAction",
            type = Success.type
        ).selections(__primaryAction).build()
    )

    /**
     * Each inline fragment names a single possible type, so a __typename of Success selects only
     * __onSuccess and FailResult only the FailResult fields; any other name matches neither.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Success",
            possibleTypes = listOf("Success")
        ).selections(__onSuccess).build(),
        CompiledFragment.Builder(
            typeCondition = "FailResult",
            possibleTypes = listOf("FailResult")
        ).selections(FailResultSelections.__root).build()
    )
}
