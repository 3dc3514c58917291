/*
 * Describes the GraphQL query that asks the server what to do when the user wants to play an item.
 * It sends the item id, an optional context and behavior, and the list of action kinds the client
 * can handle, and gets back one play flow action. That action is a union read through the
 * PlayFlowAction fragment, so __typename tells which kind arrived. Variables, request text and
 * response parsing take the same path as in GetMenuQuery: serializeVariables, then document() with
 * name() and id(), then adapter() into Data.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.PlayQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.PlayQuery_VariablesAdapter
import com.norrivan.epix.now.fragment.PlayFlowAction
import com.norrivan.epix.now.selections.PlayQuerySelections
import com.norrivan.epix.now.type.BehaviorEnum
import com.norrivan.epix.now.type.PlayFlowActionEnum

data class PlayQuery(
  val id: String,
  val context: Optional<String?> = Optional.Absent,
  val behavior: Optional<BehaviorEnum?> = Optional.Absent,
  val supportedActions: List<PlayFlowActionEnum>,
) : Query<PlayQuery.Data> {
  /**
   * Returns the fixed operation id, not the id property the constructor takes; the two share a
   * name but are unrelated.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
    PlayQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = PlayQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  ).selections(
    selections = PlayQuerySelections.__root
  ).build()

  data class Data(
    val playFlow: PlayFlow?,
  ) : Query.Data

  data class PlayFlow(
    val __typename: String,
    val playFlowAction: PlayFlowAction,
  )

  companion object {
    const val OPERATION_ID: String =
        "d2afff659e9d77ef195c5f38c6c8052ed5f64dae4731ed19844aed85a25bd079"

    /**
     * Holds the query and every fragment it reaches, because the request must define each fragment
     * it spreads. Six of the ten union members read only the type field through TypedFlowAction;
     * ConfirmProvider adds mso, OpenUrl adds url, and ShowNotice and PlayContent carry the rest.
     * Stream, image and link filters are fixed here, and streams are asked for as DASH with CBCS
     * or CENC and as HLS with no encryption. In Content, the Movie and Channel fields are aliased
     * (movieID, movieTitle, movieDuration, channelTitle), so their response keys stay apart from
     * Episode's id, title and duration.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "query Play(\$id: String!, \$context: String, \$behavior: BehaviorEnum, \$supportedActions: [PlayFlowActionEnum!]!) { playFlow(id: \$id, context: \$context, behavior: \$behavior, supportedActions: \$supportedActions) { __typename ...PlayFlowAction } }  fragment TypedFlowAction on TypedPlayFlowAction { type }  fragment Content on ContentUnion { __typename ... on Movie { movieID: id amazonContentId googleContentId links(filters: [{ action: play platform: android_tv } ]) { url } movieTitle: title images(types: [{ type: story_art aspectRatio: AR_4_3 size: large } ,{ type: poster aspectRatio: AR_16_9 size: large } ,{ type: hero aspectRatio: AR_16_9 size: large } ]) { location aspectRatio type } underlyingId movieDuration: duration } ... on Episode { id amazonContentId googleContentId links(filters: [{ action: play platform: android_tv } ]) { url } title shortTitle number seasonNumber images(types: [{ type: story_art aspectRatio: AR_4_3 size: large } ,{ type: poster aspectRatio: AR_16_9 size: large } ,{ type: hero aspectRatio: AR_16_9 size: large } ]) { location aspectRatio type } series { title underlyingId } underlyingId duration } ... on Channel { channelTitle: title } }  fragment ShowNotice on ShowNotice { __typename ...TypedFlowAction title description actions { continuationContext text } }  fragment PlayContent on PlayContent { __typename ...TypedFlowAction continuationContext playheadPosition streams(types: [{ packagingSystem: DASH encryptionScheme: CBCS } ,{ packagingSystem: DASH encryptionScheme: CENC } ,{ packagingSystem: HLS encryptionScheme: NONE } ]) { id internalStreamId videoQuality { width height } widevine { authenticationToken licenseServerUrl } packagingSystem encryptionScheme playlistUrl } belsarioStreamInfo { customStreamInfo heartbeatToken } closedCaptions { vtt { location } } currentItem { content { __typename ...Content } } nextItem { bingeShowNotice { actions { id text continuationContext } defaultActionId defaultActionTimer } content { __typename ...Content } showNotice { __typename ...ShowNotice } showNoticeAt } heartbeatToken hints { trackingEnabled trackingId videoId resourceId videoTitle isLive } skipOpening { showAt skipTo showDuration cta } overlayRecommendations { showAt collectionUrl targetCollection { url resourceId } } }  fragment OpenUrl on OpenUrl { __typename ...TypedFlowAction url }  fragment LogIn on LogIn { __typename ...TypedFlowAction }  fragment StartBilling on StartBilling { __typename ...TypedFlowAction }  fragment Noop on Noop { __typename ...TypedFlowAction }  fragment ContinuePlay on ContinuePlay { __typename ...TypedFlowAction }  fragment UnlinkedProvider on UnlinkedProvider { __typename ...TypedFlowAction }  fragment ConfirmProvider on ConfirmProvider { __typename mso ...TypedFlowAction }  fragment Browse on Browse { __typename ...TypedFlowAction }  fragment PlayFlowAction on PlayFlowAction { __typename ... on PlayContent { __typename ...PlayContent } ... on ShowNotice { __typename ...ShowNotice } ... on OpenUrl { __typename ...OpenUrl } ... on LogIn { __typename ...LogIn } ... on StartBilling { __typename ...StartBilling } ... on Noop { __typename ...Noop } ... on ContinuePlay { __typename ...ContinuePlay } ... on UnlinkedProvider { __typename ...UnlinkedProvider } ... on ConfirmProvider { __typename ...ConfirmProvider } ... on Browse { __typename ...Browse } }"

    const val OPERATION_NAME: String = "Play"
  }
}
