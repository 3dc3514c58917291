/*
 * Builds the compiled selection set of the PlanChange fragment from private nested lists, each
 * used as the selections of a field or inline fragment one level up. The root picks one of two
 * branches by __typename. The private lists must stay declared above __root, because Kotlin
 * initializes object properties in textual order.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Plan

/**
 * Selections of fragment PlanChange: either the plans the user may switch to, or why the plan
 * can't be changed.
 */
object PlanChangeSelections {
    /**
     * Selects only __typename on each plan, so no other plan fields come through this fragment.
     */
    private val __plan: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build()
    )

    private val __selection: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "plan",
            type = Plan.type.notNull()
        ).selections(__plan).build()
    )

    /**
     * Used when __typename is PlanSelection: selection is a non-null list of non-null entries, so
     * neither the list nor any entry may be null.
     */
    private val __onPlanSelection: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "selection",
            type = Plan.type.notNull().list().notNull()
        ).selections(__selection).build()
    )

    /**
     * Used when __typename is PlanChangeNotSupported: cta and reason, both non-null strings.
     */
    private val __onPlanChangeNotSupported: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "reason",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Each inline fragment has exactly one possible type, so an object matches at most one branch;
     * for example, a PlanSelection object gets __typename, cta and selection.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PlanSelection",
            possibleTypes = listOf("PlanSelection")
        ).selections(__onPlanSelection).build(),
        CompiledFragment.Builder(
            typeCondition = "PlanChangeNotSupported",
            possibleTypes = listOf("PlanChangeNotSupported")
        ).selections(__onPlanChangeNotSupported).build()
    )
}
