/*
 * Describes, as a tree of Apollo CompiledSelection values, what a seasons query requests: a
 * seasons connection looked up by the seriesId variable, its season nodes, and each season's
 * extras, where Video extras add id, title, duration1 and images for two fixed specs. Each private
 * list is one level's selection set and is passed to its parent through selections(). The tree is
 * therefore declared bottom-up but read top-down from __root, the only public member.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.ExtrasUnion
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.Season
import com.norrivan.epix.now.type.SeasonConnection
import com.norrivan.epix.now.type.Video

/**
 * Kotlin initializes an object's properties once, in declaration order, so each child list must
 * stay above the list that embeds it, or the parent would capture a value not yet set.
 */
object SeasonsQuerySelections {

    /**
     * Image fields under a Video extra; all three are declared non-null, matching the Image! items
     * of the enclosing list.
     */
    private val __images = listOf(
            CompiledField.Builder(
                    name = "type",
                    type = ImageTypeEnum.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "aspectRatio",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "location",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * Read only when an extra's __typename is Video; duration1 is the one nullable scalar, and
     * images is declared [Image!]!, a non-null list of non-null items.
     */
    private val __onVideo = listOf(
            CompiledField.Builder(
                    name = "id",
                    type = GraphQLID.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "title",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "duration1",
                    type = GraphQLString.type
            )
                    .build(),
            CompiledField.Builder(
                    name = "images",
                    type = Image.type.notNull().list().notNull()
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Video.__images_types).apply {
                                // The types argument is a literal, not a variable: two input maps
                                // that share size and variant and differ in aspectRatio and type,
                                // so every season's extras request the same images. Editing these
                                // maps changes the field's arguments and therefore how the field
                                // is identified.
                                value(listOf(
                                        mapOf(
                                                "aspectRatio" to "AR_16_9",
                                                "size" to "large",
                                                "type" to "story_art",
                                                "variant" to "default"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_4_3",
                                                "size" to "large",
                                                "type" to "poster",
                                                "variant" to "default"
                                        )
                                ))
                            }.build()
                    ))
                    .selections(__images)
                    .build()
    )

    /**
     * extras is a union, so __typename is selected next to the fragment; the Video fragment
     * applies only when __typename is "Video", and any other member yields just __typename.
     */
    private val __extras = listOf(
            CompiledField.Builder(
                    name = "__typename",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledFragment.Builder(
                    typeCondition = "Video",
                    possibleTypes = listOf(
                            "Video"
                    )
            )
                    .selections(__onVideo)
                    .build()
    )

    /**
     * Per-season fields; extras is [ExtrasUnion!], a nullable list whose items are non-null when
     * present.
     */
    private val __nodes = listOf(
            CompiledField.Builder(
                    name = "id",
                    type = GraphQLID.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "title",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "number",
                    type = GraphQLInt.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "extras",
                    type = ExtrasUnion.type.notNull().list()
            )
                    .selections(__extras)
                    .build()
    )

    /**
     * nodes is [Season], so both the list and any season in it may be null.
     */
    private val __seasons = listOf(
            CompiledField.Builder(
                    name = "nodes",
                    type = Season.type.list()
            )
                    .selections(__nodes)
                    .build()
    )

    val __root: List<CompiledSelection> = listOf(
            CompiledField.Builder(
                    name = "seasons",
                    type = SeasonConnection.type.notNull()
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Query.__seasons_seriesId).apply {
                                // Bound to the operation variable seriesId, whose value is
                                // supplied when the query runs; the name must match the variable
                                // the operation declares.
                                value(CompiledVariable("seriesId"))
                            }.build()
                    ))
                    .selections(__seasons)
                    .build()
    )
}
