/*
 * Describes the selection tree for a poster lookup: the series found by the id variable and, from
 * it, only the location of images matching one fixed spec. The private lists are nested into
 * __root through selections(), so each must be declared above the list that uses it, because
 * object properties are initialized in order.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.Series

object SeriesPosterQuerySelections {

    /**
     * Only location is selected, so type, aspectRatio and other image fields are absent from this
     * query's results.
     */
    private val __images = listOf(
            CompiledField.Builder(
                    name = "location",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * images is [Image!]! and takes a single literal input map, so the only input that varies
     * between requests is the series id.
     */
    private val __series = listOf(
            CompiledField.Builder(
                    name = "images",
                    type = Image.type.notNull().list().notNull()
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Series.__images_types).apply {
                                value(listOf(
                                        mapOf(
                                                "aspectRatio" to "AR_4_3",
                                                "size" to "large",
                                                "type" to "story_art",
                                                "variant" to "default"
                                        )
                                ))
                            }.build()
                    ))
                    .selections(__images)
                    .build()
    )

    val __root: List<CompiledSelection> = listOf(
            CompiledField.Builder(
                    name = "series",
                    type = Series.type.notNull()
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Query.__series_id).apply {
                                // Bound to the operation variable id, supplied when the query
                                // runs.
                                value(CompiledVariable("id"))
                            }.build()
                    ))
                    .selections(__series)
                    .build()
    )
}
