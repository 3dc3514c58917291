/*
 * Describes the GraphQL operation "UserStatus" for the Apollo Kotlin runtime, which fetches the
 * user status for the resource ids given in playlistIds. Apollo calls id(), document() and name()
 * to identify and send the request, serializeVariables() to write the variables, and adapter() to
 * parse the reply. The reply is parsed into Data, which holds one UserStatus, which holds a list
 * of Node values. rootField() supplies the selection tree for the response.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.UserStatusQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.UserStatusQuery_VariablesAdapter
import com.norrivan.epix.now.fragment.UserStatusUnion
import com.norrivan.epix.now.selections.UserStatusQuerySelections

/**
 * playlistIds matches the nullable list type [String!] in the document, and leaving it out gives
 * Optional.Absent rather than a present null value.
 */
data class UserStatusQuery(
    val playlistIds: Optional<List<String>> = Optional.Absent
) : Query<UserStatusQuery.Data> {
    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    /**
     * Roots the compiled selections at the schema's Query type under the name "data", so the
     * response tree lines up with Data.
     */
    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.norrivan.epix.now.type.Query.type
    ).selections(UserStatusQuerySelections.__root)
    .build()

    /**
     * obj() wraps the generated Data adapter so that it reads and writes Data as a JSON object.
     */
    override fun adapter(): Adapter<Data> = UserStatusQuery_ResponseAdapter.Data.obj()

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        withDefaultValues: Boolean
    ) {
        // Hands this instance to the generated variables adapter and forwards withDefaultValues
        // unchanged.
        UserStatusQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters, withDefaultValues)
    }

    data class Data(
        val userStatus: UserStatus
    ) : Query.Data

    /**
     * __typename carries the concrete union member, while userStatusUnion holds the fields
     * selected by the UserStatusUnion fragment.
     */
    data class Node(
        val __typename: String,
        val userStatusUnion: UserStatusUnion
    )

    data class UserStatus(
        val nodes: List<Node>
    )

    companion object {
        const val OPERATION_NAME: String = "UserStatus"
        const val OPERATION_ID: String = "3614f8d97f41025481fc3a7f1d2799e6f4f2c6883d6fb7a1d67c096624ff34dd"
        /**
         * ${'$'} puts a literal dollar sign into the raw string, because a bare $ would start a
         * Kotlin template, and the document maps playlistIds onto the resourceIds argument.
         */
        val OPERATION_DOCUMENT: String
            get() = """query UserStatus(${'$'}playlistIds: [String!]) { userStatus(resourceIds: ${'$'}playlistIds) { nodes { __typename ...UserStatusUnion } } }  fragment MediaPlayFlowAction on MediaPlayFlowAction { continuationContext cta id playFlowActionType notice }  fragment ActionsUnion on ActionsUnion { __typename ... on MediaBasicAction { cta mediaBasicActionType: basicActionType } ... on MediaPlayFlowAction { __typename ...MediaPlayFlowAction } }  fragment UserStatusUnion on UserStatusUnion { __typename ... on EpisodeUserStatus { playheadPosition resourceId timeRemaining1 episode { duration } canDownload { value } episode { movieId series { trailer { id } } } queuedItemId episodeUserStatusMediaActionState: mediaActionsState { primaryAction { __typename ...MediaPlayFlowAction } secondaryActions { __typename ...ActionsUnion } } } ... on MovieUserStatus { playheadPosition resourceId timeRemaining1 queuedItemId movie { underlyingId duration trailer { id } } movieUserStatusMediaActionsState: mediaActionsState { primaryAction { __typename ...MediaPlayFlowAction } secondaryActions { __typename ...ActionsUnion } } } ... on SeriesUserStatus { resourceId resumeTitle queueStatus { queueItemId } series { trailer { id } } nextEpisode { id shortTitle duration number season { id title number } series { title trailer { id } } } resumeSeriesData { resumeEpisodeTitle episodeDescription } nextEpisodeStatus { playheadPosition timeRemaining1 } mediaActionsState { primaryAction { __typename ...MediaPlayFlowAction } secondaryActions { __typename ...ActionsUnion } } } }"""
    }
}
