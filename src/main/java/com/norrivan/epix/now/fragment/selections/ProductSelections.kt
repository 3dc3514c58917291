/*
 * Lists, as Apollo compiled selections, the fields the Product fragment asks for: four non-null
 * fields on the product, where price is an object field whose sub-selection __price takes only its
 * non-null formattedAmount.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Price

/**
 * Selections of fragment Product: identifier, name, billing cycle and the formatted price.
 */
object ProductSelections {
    /**
     * Used only under the price field of __root, and declared above it because object properties
     * initialize top to bottom, so __root must find this list already set.
     */
    private val __price: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "formattedAmount",
            type = GraphQLString.type.notNull()
        ).build()
    )

    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "externalIdentifier",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "name",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "displayBillingCycle",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "price",
            type = Price.type.notNull()
        ).selections(__price).build()
    )
}
