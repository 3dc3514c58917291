/*
 * Describes a GraphQL read that asks for the download flow of one item and tells the client
 * library how to write its variables and read the reply. The library sends document or id, writes
 * identifier and context through serializeVariables, then uses adapter and rootField to parse the
 * JSON into Data, whose DownloadFlow carries the reply's typename and its DownloadFlowAction
 * fragment.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.obj
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.norrivan.epix.now.adapter.DownloadQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.DownloadQuery_VariablesAdapter
import com.norrivan.epix.now.fragment.DownloadFlowAction
import com.norrivan.epix.now.selections.DownloadQuerySelections

/**
 * identifier fills the required $identifier variable. context defaults to Optional.Absent, which
 * is distinct from Optional.Present(null), so a caller can leave the variable out rather than send
 * an explicit null.
 */
data class DownloadQuery(
  val identifier: String,
  val context: Optional<String?> = Optional.Absent
) : Query<DownloadQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  public override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean
  ) {
    // Hands this whole query to the variables adapter so both properties are written, and forwards
    // withDefaultValues unchanged.
    DownloadQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  public override fun adapter(): Adapter<Data> = DownloadQuery_ResponseAdapter.Data.obj()

  /**
   * Roots the selection tree at the schema's Query type under the name data, which matches the
   * top-level key of a GraphQL reply.
   */
  public override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Query.type
  ).selections(DownloadQuerySelections.__root).build()

  /**
   * downloadFlow is nullable, so callers must handle a reply that carries no flow.
   */
  public data class Data(
    public val downloadFlow: DownloadFlow?
  ) : Query.Data

  public data class DownloadFlow(
    public val __typename: String,
    public val downloadFlowAction: DownloadFlowAction
  )

  /**
   * The document sends a fixed list of six supported action kinds and spreads one fragment per
   * kind. Adding a kind means editing this text and the fragment types, and keeping OPERATION_ID
   * matched to the new text.
   */
  public companion object {
    /**
     * The minimized GraphQL operation document
     */
    public val OPERATION_DOCUMENT: String = """
        query Download(${'$'}identifier: String!, ${'$'}context: String) { downloadFlow(id: ${'$'}identifier, context: ${'$'}context, supportedActions: [noop,show_notice,log_in,download_content,open_url,start_billing]) { __typename ...DownloadFlowAction } }  fragment TypedFlowAction on TypedPlayFlowAction { type }  fragment OpenUrl on OpenUrl { __typename ...TypedFlowAction url }  fragment ShowNotice on ShowNotice { __typename ...TypedFlowAction title description actions { continuationContext text } }  fragment StartBilling on StartBilling { __typename ...TypedFlowAction }  fragment DownloadContent on DownloadContent { __typename ...TypedFlowAction continuationContext playheadPosition licenseEndDate playbackDuration heartbeatToken skipOpening { cta showAt showDuration skipTo } sources { widevine { authenticationToken licenseServerUrl location } } }  fragment LogIn on LogIn { __typename ...TypedFlowAction }  fragment Noop on Noop { __typename ...TypedFlowAction }  fragment DownloadFlowAction on DownloadFlowAction { __typename ...OpenUrl ... on ShowNotice { __typename ...ShowNotice } ... on StartBilling { __typename ...StartBilling } ... on DownloadContent { __typename ...DownloadContent } ...LogIn ...Noop }
        """.trimIndent()

    /**
     * Identifies the text of a query document
     */
    public const val OPERATION_ID: String =
        "13f9a65431bfdaa804187882118d3b544a67ac8a32b05c4666f8efd544808cf3"

    public const val OPERATION_NAME: String = "Download"
  }
}
