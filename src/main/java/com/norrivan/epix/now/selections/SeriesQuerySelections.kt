/*
 * Describes the selection tree for the full series detail query: the series found by the id
 * variable, its scalar metadata, nested objects such as trailer, labels, genres, airDates,
 * imdbData, descriptiveAudio and widgetRef, images filtered by eight literal specs, credits split
 * by Actor and Crew fragments, and Video extras with their own images. Each private list is one
 * level's selection set and is handed to its parent through selections(). The source builds the
 * tree bottom-up, and it is read top-down from __root, the only public member. Union fields select
 * __typename so the runtime can decide which fragment's fields apply to each item.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.AirDates
import com.norrivan.epix.now.type.CreditUnion
import com.norrivan.epix.now.type.DescriptiveAudio
import com.norrivan.epix.now.type.ExtrasUnion
import com.norrivan.epix.now.type.Genres
import com.norrivan.epix.now.type.GraphQLBoolean
import com.norrivan.epix.now.type.GraphQLFloat
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.Image
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum
import com.norrivan.epix.now.type.ImdbData
import com.norrivan.epix.now.type.Label
import com.norrivan.epix.now.type.Query
import com.norrivan.epix.now.type.Series
import com.norrivan.epix.now.type.Video
import com.norrivan.epix.now.type.WidgetRef

/**
 * Properties of this object are initialized top to bottom on first access. Each list must
 * therefore stay above every list that embeds it; moving __series below __root, for instance,
 * would leave __root built from a list that is not yet initialized.
 */
object SeriesQuerySelections {

    /**
     * The trailer is requested only for its id; the field itself is a nullable Video, so a series
     * without one yields null.
     */
    private val __trailer = listOf(
            CompiledField.Builder(
                    name = "id",
                    type = GraphQLID.type.notNull()
            )
                    .build()
    )

    /**
     * labels is [Label!]!, with each item reduced to its single text string.
     */
    private val __labels = listOf(
            CompiledField.Builder(
                    name = "text",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * Same shape as __labels, but each Genres item yields its name.
     */
    private val __genres = listOf(
            CompiledField.Builder(
                    name = "name",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * Image fields for the series-level images. Unlike __images1 under extras, this set also reads
     * variant, which the series image specs use to separate default from blur.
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
                    name = "variant",
                    type = ImageVariantEnum.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "location",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * displayValue is the only selected field and is nullable, although airDates itself is
     * declared non-null.
     */
    private val __airDates = listOf(
            CompiledField.Builder(
                    name = "displayValue",
                    type = GraphQLString.type
            )
                    .build()
    )

    /**
     * __onActor and __onCrew select the same two fields. They remain separate lists because each
     * backs its own type-conditioned fragment in __credits.
     */
    private val __onActor = listOf(
            CompiledField.Builder(
                    name = "name",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "role",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * Read only when a credit's __typename is Crew.
     */
    private val __onCrew = listOf(
            CompiledField.Builder(
                    name = "name",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "role",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * credits is a union list, so __typename is always requested. Each fragment lists a single
     * possible type, so no item matches both; a credit that is neither Actor nor Crew contributes
     * only __typename.
     */
    private val __credits = listOf(
            CompiledField.Builder(
                    name = "__typename",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledFragment.Builder(
                    typeCondition = "Actor",
                    possibleTypes = listOf(
                            "Actor"
                    )
            )
                    .selections(__onActor)
                    .build(),
            CompiledFragment.Builder(
                    typeCondition = "Crew",
                    possibleTypes = listOf(
                            "Crew"
                    )
            )
                    .selections(__onCrew)
                    .build()
    )

    /**
     * The id here is declared Int, unlike the ID-typed ids elsewhere in this query, and
     * templateName is required.
     */
    private val __widgetRef = listOf(
            CompiledField.Builder(
                    name = "id",
                    type = GraphQLInt.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "templateName",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * imdbLogo is required while rating is a nullable Float, so imdbData can be present with a
     * null rating.
     */
    private val __imdbData = listOf(
            CompiledField.Builder(
                    name = "imdbLogo",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "rating",
                    type = GraphQLFloat.type
            )
                    .build()
    )

    /**
     * Both fields are non-null, so available and logo are always present together whenever
     * descriptiveAudio is returned.
     */
    private val __descriptiveAudio = listOf(
            CompiledField.Builder(
                    name = "available",
                    type = GraphQLBoolean.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "logo",
                    type = GraphQLString.type.notNull()
            )
                    .build()
    )

    /**
     * Image fields for Video extras, without variant; this list is separate from __images because
     * the two selections differ.
     */
    private val __images1 = listOf(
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
     * Fields of a Video extra, matching the extras selection in SeasonsQuerySelections in fields
     * and image arguments. The two are separate lists, so editing one leaves the other unchanged.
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
                                // Two literal image specs for each Video extra, differing in
                                // aspectRatio and type; they are sent exactly as written, not read
                                // from variables.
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
                    .selections(__images1)
                    .build()
    )

    /**
     * __typename decides whether the Video fragment applies to an extra; non-Video members return
     * only __typename.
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
     * Fields of the series object. id, amazonContentId and title are the scalars marked notNull,
     * and the remaining scalars may be null. Each nested object field gets its selection set from
     * one of the lists above, and list fields declared [X!]! promise a list even when it is empty.
     */
    private val __series = listOf(
            CompiledField.Builder(
                    name = "id",
                    type = GraphQLID.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "shortName",
                    type = GraphQLString.type
            )
                    .build(),
            CompiledField.Builder(
                    name = "amazonContentId",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "title",
                    type = GraphQLString.type.notNull()
            )
                    .build(),
            CompiledField.Builder(
                    name = "promotionalMessage",
                    type = GraphQLString.type
            )
                    .build(),
            CompiledField.Builder(
                    name = "mpaaRating",
                    type = GraphQLString.type
            )
                    .build(),
            CompiledField.Builder(
                    name = "seasonsEpisodesTitle",
                    type = GraphQLString.type
            )
                    .build(),
            CompiledField.Builder(
                    name = "trailer",
                    type = Video.type
            )
                    .selections(__trailer)
                    .build(),
            CompiledField.Builder(
                    name = "labels",
                    type = Label.type.notNull().list().notNull()
            )
                    .selections(__labels)
                    .build(),
            CompiledField.Builder(
                    name = "shortDescription",
                    type = GraphQLString.type
            )
                    .build(),
            CompiledField.Builder(
                    name = "genres",
                    type = Genres.type.notNull().list().notNull()
            )
                    .selections(__genres)
                    .build(),
            CompiledField.Builder(
                    name = "images",
                    type = Image.type.notNull().list().notNull()
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Series.__images_types).apply {
                                // Eight literal image specs. Some pairs differ only in variant
                                // (default vs blur) and others only in aspectRatio; for example,
                                // the two hero default entries use AR_16_9 and AR_16_6. No two
                                // specs share the same type, aspectRatio and variant, so the three
                                // fields selected by __images are enough to match each returned
                                // image to its spec. size is not selected, so it plays no part in
                                // that matching.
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
                                                "type" to "story_art",
                                                "variant" to "default"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_16_9",
                                                "size" to "large",
                                                "type" to "story_art",
                                                "variant" to "blur"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_16_9",
                                                "size" to "large",
                                                "type" to "hero",
                                                "variant" to "default"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_16_9",
                                                "size" to "large",
                                                "type" to "hero",
                                                "variant" to "blur"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_16_6",
                                                "size" to "large",
                                                "type" to "hero",
                                                "variant" to "default"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_16_6",
                                                "size" to "large",
                                                "type" to "hero",
                                                "variant" to "blur"
                                        ),
                                        mapOf(
                                                "aspectRatio" to "AR_16_6",
                                                "size" to "medium",
                                                "type" to "title_treatment",
                                                "variant" to "default"
                                        )
                                ))
                            }.build()
                    ))
                    .selections(__images)
                    .build(),
            CompiledField.Builder(
                    name = "airDates",
                    type = AirDates.type.notNull()
            )
                    .selections(__airDates)
                    .build(),
            CompiledField.Builder(
                    name = "credits",
                    type = CreditUnion.type.notNull().list()
            )
                    .selections(__credits)
                    .build(),
            CompiledField.Builder(
                    name = "widgetRef",
                    type = WidgetRef.type
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Series.__widgetRef_supportedTemplates).apply {
                                // supportedTemplates is a one-item literal list. widgetRef is
                                // nullable, so callers must expect null here.
                                value(listOf(
                                        "promotional_banner"
                                ))
                            }.build()
                    ))
                    .selections(__widgetRef)
                    .build(),
            CompiledField.Builder(
                    name = "imdbData",
                    type = ImdbData.type.notNull()
            )
                    .selections(__imdbData)
                    .build(),
            CompiledField.Builder(
                    name = "descriptiveAudio",
                    type = DescriptiveAudio.type.notNull()
            )
                    .selections(__descriptiveAudio)
                    .build(),
            CompiledField.Builder(
                    name = "extras",
                    type = ExtrasUnion.type.notNull().list()
            )
                    .selections(__extras)
                    .build()
    )

    /**
     * Public root; series is declared non-null, and its only argument is the id variable.
     */
    val __root: List<CompiledSelection> = listOf(
            CompiledField.Builder(
                    name = "series",
                    type = Series.type.notNull()
            )
                    .arguments(listOf(
                            CompiledArgument.Builder(Query.__series_id).apply {
                                // Bound to the operation variable id, the same variable name that
                                // SeriesPosterQuerySelections uses for its series lookup.
                                value(CompiledVariable("id"))
                            }.build()
                    ))
                    .selections(__series)
                    .build()
    )
}
