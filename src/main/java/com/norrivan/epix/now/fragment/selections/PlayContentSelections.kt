/*
 * Describes, as a tree of Apollo CompiledSelection values, every field selected for a PlayContent
 * object: stream sources, captions, the current and next item, stream hints, skip-opening data and
 * overlay recommendations. Each private list holds the sub-selection of one object-typed field and
 * is attached to its parent field through selections(), so the tree is built bottom-up. __root is
 * the entry point that other selection objects reference. Shared content, notice and flow-action
 * parts are not spelled out here; they are pulled in from ContentSelections, ShowNoticeSelections
 * and TypedFlowActionSelections.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.BingeShowNotice
import com.norrivan.epix.now.type.ClosedCaptions
import com.norrivan.epix.now.type.ContentUnion
import com.norrivan.epix.now.type.EncryptionSchemeEnum
import com.norrivan.epix.now.type.GraphQLBoolean
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.JSON
import com.norrivan.epix.now.type.NoticeAction
import com.norrivan.epix.now.type.OverlayRecommendations
import com.norrivan.epix.now.type.OverlayRecommendationsCollection
import com.norrivan.epix.now.type.PackagingSystemEnum
import com.norrivan.epix.now.type.PlayContent
import com.norrivan.epix.now.type.PlayContentCurrentItem
import com.norrivan.epix.now.type.PlayContentNextItem
import com.norrivan.epix.now.type.Second
import com.norrivan.epix.now.type.ShowNotice
import com.norrivan.epix.now.type.SkipOpening
import com.norrivan.epix.now.type.StreamHints
import com.norrivan.epix.now.type.StreamSource
import com.norrivan.epix.now.type.VideoQuality
import com.norrivan.epix.now.type.BelsarioStreamInfo
import com.norrivan.epix.now.type.VttClosedCaptions
import com.norrivan.epix.now.type.WidevineDrm

/**
 * Kotlin initialises these properties in declaration order when the object is first accessed.
 * Every helper list must therefore stay above the list that uses it; moving one below would hand
 * its parent an uninitialised null.
 */
internal object PlayContentSelections {
  /**
   * Width and height are both non-null integers, so a stream's videoQuality always carries both
   * dimensions.
   */
  private val __videoQuality: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "width",
        type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "height",
        type = GraphQLInt.type.notNull()
    ).build()
  )

  /**
   * Both fields are non-null inside widevine, but widevine itself is nullable on a stream (see
   * __streams). The pair is therefore either fully present or absent together.
   */
  private val __widevine: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "authenticationToken",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "licenseServerUrl",
        type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * One element of the streams list. Every field here is non-null except widevine. packagingSystem
   * and encryptionScheme are the same two keys that the streams argument in __root sends.
   */
  private val __streams: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "id",
        type = GraphQLID.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "internalStreamId",
        type = GraphQLID.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "videoQuality",
        type = VideoQuality.type.notNull()
    ).selections(__videoQuality).build(),
    CompiledField.Builder(
        name = "widevine",
        type = WidevineDrm.type
    ).selections(__widevine).build(),
    CompiledField.Builder(
        name = "packagingSystem",
        type = PackagingSystemEnum.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "encryptionScheme",
        type = EncryptionSchemeEnum.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "playlistUrl",
        type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Both fields are nullable. customStreamInfo uses the JSON scalar, so its content is not broken
   * down into further selections.
   */
  private val __belsarioStreamInfo: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "customStreamInfo",
        type = JSON.type
    ).build(),
    CompiledField.Builder(
        name = "heartbeatToken",
        type = GraphQLString.type
    ).build()
  )

  /**
   * Only the caption file location is selected, and it is non-null whenever vtt itself is present.
   */
  private val __vtt: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "location",
        type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * closedCaptions is non-null on PlayContent, but its vtt child is nullable. Readers must handle
   * missing captions even though the wrapper object always exists.
   */
  private val __closedCaptions: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "vtt",
        type = VttClosedCaptions.type
    ).selections(__vtt).build()
  )

  /**
   * Asks for __typename and then spreads ContentSelections.__root under the ContentUnion
   * condition. possibleTypes lists all five members (Channel, Episode, Movie, Preroll, Video), so
   * the fragment applies whichever one the content turns out to be.
   */
  private val __content: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ContentUnion",
        possibleTypes = listOf("Channel", "Episode", "Movie", "Preroll", "Video")
    ).selections(ContentSelections.__root).build()
  )

  /**
   * currentItem has a single non-null content field, so the item now playing always resolves to
   * one ContentUnion member.
   */
  private val __currentItem: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "content",
        type = ContentUnion.type.notNull()
    ).selections(__content).build()
  )

  /**
   * The three fields of each notice action are all non-null strings.
   */
  private val __actions: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "id",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "text",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "continuationContext",
        type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * actions is typed [NoticeAction!]!, so neither the list nor any element can be null, though the
   * list may still be empty. defaultActionId and defaultActionTimer are required as well.
   */
  private val __bingeShowNotice: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "actions",
        type = NoticeAction.type.notNull().list().notNull()
    ).selections(__actions).build(),
    CompiledField.Builder(
        name = "defaultActionId",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "defaultActionTimer",
        type = GraphQLInt.type.notNull()
    ).build()
  )

  /**
   * Holds the same selection as __content, kept as a separate value for nextItem's content field.
   * A change meant for both the current and the next item has to be made in both lists.
   */
  private val __content1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ContentUnion",
        possibleTypes = listOf("Channel", "Episode", "Movie", "Preroll", "Video")
    ).selections(ContentSelections.__root).build()
  )

  /**
   * showNotice is read through a fragment limited to ShowNotice, whose fields come from
   * ShowNoticeSelections.__root. __typename is selected first so the fragment's condition can be
   * checked against the response object.
   */
  private val __showNotice: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ShowNotice",
        possibleTypes = listOf("ShowNotice")
    ).selections(ShowNoticeSelections.__root).build()
  )

  /**
   * Everything under nextItem except content is nullable. A next item may arrive without a binge
   * notice, a show notice or a showNoticeAt value, and nextItem itself is nullable in __root.
   */
  private val __nextItem: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "bingeShowNotice",
        type = BingeShowNotice.type
    ).selections(__bingeShowNotice).build(),
    CompiledField.Builder(
        name = "content",
        type = ContentUnion.type.notNull()
    ).selections(__content1).build(),
    CompiledField.Builder(
        name = "showNotice",
        type = ShowNotice.type
    ).selections(__showNotice).build(),
    CompiledField.Builder(
        name = "showNoticeAt",
        type = GraphQLInt.type
    ).build()
  )

  /**
   * Only trackingEnabled is required. trackingId, videoId, resourceId, videoTitle and isLive may
   * each be null, even when tracking is enabled.
   */
  private val __hints: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "trackingEnabled",
        type = GraphQLBoolean.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "trackingId",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "videoId",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "resourceId",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "videoTitle",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "isLive",
        type = GraphQLBoolean.type
    ).build()
  )

  /**
   * All four values are required once skipOpening is present. showAt, skipTo and showDuration use
   * the Second scalar rather than a plain GraphQLInt.
   */
  private val __skipOpening: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "showAt",
        type = Second.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "skipTo",
        type = Second.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "showDuration",
        type = Second.type.notNull()
    ).build(),
    CompiledField.Builder(
        name = "cta",
        type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Both fields of the target collection are nullable.
   */
  private val __targetCollection: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "url",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "resourceId",
        type = GraphQLString.type
    ).build()
  )

  /**
   * Every field here, including the nested targetCollection, is nullable, and
   * overlayRecommendations itself is optional in __root.
   */
  private val __overlayRecommendations: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "showAt",
        type = Second.type
    ).build(),
    CompiledField.Builder(
        name = "collectionUrl",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "targetCollection",
        type = OverlayRecommendationsCollection.type
    ).selections(__targetCollection).build()
  )

  /**
   * Entry point, in three parts: __typename, then a TypedPlayFlowAction fragment that adds the
   * shared flow-action fields from TypedFlowActionSelections, then the PlayContent fields
   * themselves. That fragment lists 14 possible types, PlayContent among them. streams is the only
   * field with an argument: a fixed list of three encryptionScheme/packagingSystem pairs (CBCS
   * with DASH, CENC with DASH, NONE with HLS), passed under the name held by
   * PlayContent.__streams_types. Because the value is a constant, every use of this selection asks
   * for the same three pairs, and Apollo's cache tells fields apart by their argument values.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "TypedPlayFlowAction",
        possibleTypes = listOf("Browse", "ConfirmProvider", "ContinuePlay", "DownloadContent", "LogIn", "Noop",
            "OpenDetails", "OpenUrl", "PlayContent", "PreviewContent", "ShowNotice", "ShowResumeNotice",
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
        name = "streams",
        type = StreamSource.type.notNull().list().notNull()
    ).arguments(listOf(
        CompiledArgument.Builder(PlayContent.__streams_types).value(listOf(
            mapOf(
                "encryptionScheme" to "CBCS",
                "packagingSystem" to "DASH"
            ),
            mapOf(
                "encryptionScheme" to "CENC",
                "packagingSystem" to "DASH"
            ),
            mapOf(
                "encryptionScheme" to "NONE",
                "packagingSystem" to "HLS"
            )
        )).build()
    )).selections(__streams).build(),
    CompiledField.Builder(
        name = "belsarioStreamInfo",
        type = BelsarioStreamInfo.type.notNull()
    ).selections(__belsarioStreamInfo).build(),
    CompiledField.Builder(
        name = "closedCaptions",
        type = ClosedCaptions.type.notNull()
    ).selections(__closedCaptions).build(),
    CompiledField.Builder(
        name = "currentItem",
        type = PlayContentCurrentItem.type.notNull()
    ).selections(__currentItem).build(),
    CompiledField.Builder(
        name = "nextItem",
        type = PlayContentNextItem.type
    ).selections(__nextItem).build(),
    CompiledField.Builder(
        name = "heartbeatToken",
        type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
        name = "hints",
        type = StreamHints.type.notNull()
    ).selections(__hints).build(),
    CompiledField.Builder(
        name = "skipOpening",
        type = SkipOpening.type
    ).selections(__skipOpening).build(),
    CompiledField.Builder(
        name = "overlayRecommendations",
        type = OverlayRecommendations.type
    ).selections(__overlayRecommendations).build()
  )
}
