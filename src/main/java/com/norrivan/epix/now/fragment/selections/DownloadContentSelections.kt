/*
 * Describes the fields read for a DownloadContent action. It starts with the shared
 * TypedPlayFlowAction fields from TypedFlowActionSelections.__root. It then adds playback data:
 * continuation context, playhead position, license end date, playback duration, an optional
 * heartbeat token, optional skip-opening timing and the download sources. The leaf lists for
 * skipOpening, widevine and sources are declared first and nested into __root through
 * selections().
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.DownloadSources
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.ISO8601DateTime
import com.norrivan.epix.now.type.Second
import com.norrivan.epix.now.type.SkipOpening
import com.norrivan.epix.now.type.WidevineDownloadSource

object DownloadContentSelections {
    /**
     * All four fields are non-null. showAt, showDuration and skipTo use the Second scalar, unlike
     * playheadPosition and playbackDuration in __root, which are GraphQLInt.
     */
    private val __skipOpening: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "cta",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "showAt",
            type = Second.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "showDuration",
            type = Second.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "skipTo",
            type = Second.type.notNull()
        ).build()
    )

    /**
     * Every Widevine field is non-null, even though the widevine object itself is nullable in
     * __sources.
     */
    private val __widevine: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "authenticationToken",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "licenseServerUrl",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "location",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * sources is non-null in __root, yet its only field, widevine, may be null. A response of
     * sources: {widevine: null} therefore still fits this shape.
     */
    private val __sources: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "widevine",
            type = WidevineDownloadSource.type
        ).selections(__widevine).build()
    )

    /**
     * At this level only heartbeatToken and skipOpening are nullable, and licenseEndDate uses the
     * ISO8601DateTime scalar. DownloadContent is among the spread's possible types, so a
     * DownloadContent response gets both the shared fields and the fields that follow.
     */
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "TypedPlayFlowAction",
            possibleTypes = listOf("Browse", "ConfirmProvider", "ContinuePlay", "DownloadContent", "LogIn",
        "Noop", "OpenDetails", "OpenUrl", "PlayContent", "PreviewContent", "ShowNotice", "ShowResumeNotice",
        "StartBilling", "UnlinkedProvider")
        ).selections(TypedFlowActionSelections.__root).build(),
        CompiledField.Builder(
            name = "continuationContext",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "playheadPosition",
            type = GraphQLInt.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "licenseEndDate",
            type = ISO8601DateTime.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "playbackDuration",
            type = GraphQLInt.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "heartbeatToken",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "skipOpening",
            type = SkipOpening.type
        ).selections(__skipOpening).build(),
        CompiledField.Builder(
            name = "sources",
            type = DownloadSources.type.notNull()
        ).selections(__sources).build()
    )
}
