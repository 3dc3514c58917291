/*
 * Selects a download flow action by its concrete type: __typename first, then one fragment for
 * each handled type. The handled types are OpenUrl, ShowNotice, StartBilling, DownloadContent,
 * LogIn and Noop. ShowNotice, StartBilling and DownloadContent go through private wrapper lists
 * that repeat __typename before the named fragment's selections. OpenUrl, LogIn and Noop point
 * straight at their fragment's __root.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString

object DownloadFlowActionSelections {
    /**
     * Wrapper for the ShowNotice branch: __typename followed by the ShowNotice named fragment,
     * applied only when the type is ShowNotice.
     */
    private val __onShowNotice: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ShowNotice",
            possibleTypes = listOf("ShowNotice")
        ).selections(ShowNoticeSelections.__root).build()
    )

    /**
     * Same wrapper shape as __onShowNotice, nesting StartBillingSelections.__root.
     */
    private val __onStartBilling: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "StartBilling",
            possibleTypes = listOf("StartBilling")
        ).selections(StartBillingSelections.__root).build()
    )

    /**
     * Same wrapper shape, nesting DownloadContentSelections.__root, which itself spreads the
     * shared TypedPlayFlowAction fields.
     */
    private val __onDownloadContent: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DownloadContent",
            possibleTypes = listOf("DownloadContent")
        ).selections(DownloadContentSelections.__root).build()
    )

    /**
     * Each entry matches __typename against its one-element possibleTypes. For example,
     * "StartBilling" matches only the third entry, so its fields come from
     * StartBillingSelections.__root by way of __onStartBilling. "Browse" matches none, and the
     * result holds just __typename.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "OpenUrl",
            possibleTypes = listOf("OpenUrl")
        ).selections(OpenUrlSelections.__root).build(),
        CompiledFragment.Builder(
            typeCondition = "ShowNotice",
            possibleTypes = listOf("ShowNotice")
        ).selections(__onShowNotice).build(),
        CompiledFragment.Builder(
            typeCondition = "StartBilling",
            possibleTypes = listOf("StartBilling")
        ).selections(__onStartBilling).build(),
        CompiledFragment.Builder(
            typeCondition = "DownloadContent",
            possibleTypes = listOf("DownloadContent")
        ).selections(__onDownloadContent).build(),
        CompiledFragment.Builder(
            typeCondition = "LogIn",
            possibleTypes = listOf("LogIn")
        ).selections(LogInSelections.__root).build(),
        CompiledFragment.Builder(
            typeCondition = "Noop",
            possibleTypes = listOf("Noop")
        ).selections(NoopSelections.__root).build()
    )
}
