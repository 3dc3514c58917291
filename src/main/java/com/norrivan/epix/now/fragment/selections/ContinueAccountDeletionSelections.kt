/*
 * Describes, as Apollo compiled selections, the field tree this fragment reads: a non-null
 * __typename plus two optional copy blocks, accountDeletionCopy and confirmationMessage. Each
 * block has a title, a disclaimer, one optional primary action and a list of secondary actions.
 * The private leaf lists are passed into their parent fields through selections(). Each must be
 * declared above the list that uses it, because object properties are initialized in declaration
 * order. Callers reach every nested list only through the public __root.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.AccountDeletionCopy
import com.norrivan.epix.now.type.Action
import com.norrivan.epix.now.type.ConfirmationMessage
import com.norrivan.epix.now.type.GraphQLString

object ContinueAccountDeletionSelections {
    /**
     * Fields of accountDeletionCopy.primaryAction: cta is declared String! while type is a
     * nullable String.
     */
    private val __primaryAction: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "type",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Holds the same two fields as __primaryAction in the opposite order, applied to each element
     * of accountDeletionCopy.secondaryActions.
     */
    private val __secondaryActions: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "type",
            type = GraphQLString.type
        ).build()
    )

    /**
     * secondaryActions is typed [Action!]!, so neither the list nor any element may be null,
     * though an empty list still fits. primaryAction and title are the only nullable entries here.
     */
    private val __accountDeletionCopy: List<CompiledSelection> = listOf(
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
            type = Action.type
        ).selections(__primaryAction).build(),
        CompiledField.Builder(
            name = "secondaryActions",
            type = Action.type.notNull().list().notNull()
        ).selections(__secondaryActions).build()
    )

    /**
     * Has the same fields as __primaryAction but is a separate list attached only under
     * confirmationMessage, so editing one leaves the other unchanged.
     */
    private val __primaryAction1: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "type",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Counterpart of __secondaryActions, used only for confirmationMessage.secondaryActions.
     */
    private val __secondaryActions1: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "type",
            type = GraphQLString.type
        ).build()
    )

    /**
     * Mirrors __accountDeletionCopy field for field, but nests the "1" lists, so the two blocks
     * can be changed independently.
     */
    private val __confirmationMessage: List<CompiledSelection> = listOf(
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
            type = Action.type
        ).selections(__primaryAction1).build(),
        CompiledField.Builder(
            name = "secondaryActions",
            type = Action.type.notNull().list().notNull()
        ).selections(__secondaryActions1).build()
    )

    /**
     * Both copy blocks may come back null. When one is present, its inner nullability follows the
     * lists above.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "accountDeletionCopy",
            type = AccountDeletionCopy.type
        ).selections(__accountDeletionCopy).build(),
        CompiledField.Builder(
            name = "confirmationMessage",
            type = ConfirmationMessage.type
        ).selections(__confirmationMessage).build()
    )
}
