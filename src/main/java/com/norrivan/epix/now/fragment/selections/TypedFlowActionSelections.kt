/*
 * Holds the one selection shared by the ShowNotice, StartBilling and UnlinkedProvider fragments
 * through their TypedPlayFlowAction inline fragments: the non-null type field, a
 * PlayFlowActionEnum value.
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
 * Selections of fragment TypedFlowAction: the action's type.
 */
object TypedFlowActionSelections {
    /**
     * Changing this list changes all three fragments at once.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "type",
            type = PlayFlowActionEnum.type.notNull()
        ).build()
    )
}
