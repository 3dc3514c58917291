/*
 * Describes a live TV item that is either an Episode or a Movie, with __typename deciding which
 * inline fragment applies. Each fragment asks for a title, one filtered image set, a rating, a
 * duration and a release year. Episodes carry their id through series.underlyingId, while movies
 * carry underlyingId directly. Movies also use a nullable mpaaRating string where episodes use a
 * non-null Rating object.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.Episode
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.Movie
import com.norrivan.epix.now.type.Rating
import com.norrivan.epix.now.type.Series

object LiveTvContentSelections {
    /**
     * Each episode image contributes only its non-null location.
     */
    private val __images: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "location",
            type = GraphQLString.type.notNull()
        ).build()
    )

    private val __rating: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "value",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * The parent series' underlyingId, the only series field read.
     */
    private val __series: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "underlyingId",
            type = GraphQLInt.type.notNull()
        ).build()
    )

    /**
     * images passes one argument, built from Episode.__images_types, whose value is a list holding
     * a single map of aspectRatio, size, type and variant. Since arguments form part of a field's
     * cache key in Apollo, images requested with other maps are stored apart. duration is nullable
     * here but Int! on Movie, and GraphQL's response-shape rule forbids both under one response
     * key, so this one is aliased to episodeDuration.
     */
    private val __onEpisode: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(name="images", type=Image.type.notNull().list().notNull())
            .arguments(listOf(
                CompiledArgument.Builder(Episode.__images_types).value(listOf(
                    mapOf(
                        "aspectRatio" to "AR_16_9",
                        "size" to "large",
                        "type" to "story_art",
                        "variant" to "default"
                    )
                )).build()
            ))
            .selections(__images).build(),
        CompiledField.Builder(name="rating", type=Rating.type.notNull())
            .selections(__rating).build(),
        CompiledField.Builder(name="duration", type=GraphQLInt.type)
            .alias("episodeDuration").build(),
        CompiledField.Builder(name="releaseYear", type=GraphQLInt.type.notNull()).build(),
        CompiledField.Builder(name="series", type=Series.type.notNull())
            .selections(__series).build()
    )

    /**
     * Holds the same single location field as __images, kept as a separate list for the Movie
     * branch.
     */
    private val __images1: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "location",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * The images argument mirrors the Episode one but is built from Movie.__images_types. Here
     * duration keeps its own name and is non-null, and mpaaRating is the only nullable field.
     */
    private val __onMovie: List<CompiledSelection> = listOf(
        CompiledField.Builder(name="underlyingId", type=GraphQLInt.type.notNull()).build(),
        CompiledField.Builder(name="title", type=GraphQLString.type.notNull()).build(),
        CompiledField.Builder(name="images", type=Image.type.notNull().list().notNull())
            .arguments(listOf(
                CompiledArgument.Builder(Movie.__images_types).value(listOf(
                    mapOf(
                        "aspectRatio" to "AR_16_9",
                        "size" to "large",
                        "type" to "story_art",
                        "variant" to "default"
                    )
                )).build()
            ))
            .selections(__images1).build(),
        CompiledField.Builder(name="mpaaRating", type=GraphQLString.type).build(),
        CompiledField.Builder(name="duration", type=GraphQLInt.type.notNull()).build(),
        CompiledField.Builder(name="releaseYear", type=GraphQLInt.type.notNull()).build()
    )

    /**
     * For __typename "Episode" only __onEpisode applies, and for "Movie" only __onMovie applies.
     * Any other type yields just __typename.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode")
        ).selections(__onEpisode).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie")
        ).selections(__onMovie).build()
    )
}
