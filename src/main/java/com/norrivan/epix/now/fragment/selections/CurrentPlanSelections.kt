/*
 * Describes a current plan: an optional label with its text, a non-null legal string, and a
 * non-null product. The product's fields come from ProductSelections.__root through a fragment
 * spread on Product.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Label
import com.norrivan.epix.now.type.Product

object CurrentPlanSelections {
    private val __label: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "text",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * __typename is selected beside the spread so the concrete type can be matched against
     * possibleTypes, which here holds only "Product".
     */
    private val __product: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Product",
            possibleTypes = listOf("Product")
        ).selections(ProductSelections.__root).build()
    )

    /**
     * label itself is nullable but its text is String!, so a label returned without text breaks
     * the declared shape. By contrast, legal and product must always be present.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "label",
            type = Label.type
        ).selections(__label).build(),
        CompiledField.Builder(
            name = "legal",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "product",
            type = Product.type.notNull()
        ).selections(__product).build()
    )
}
