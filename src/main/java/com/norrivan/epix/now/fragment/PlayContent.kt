/*
 * Immutable Apollo fragment model of a playback response: PlayContent is the root, and each nested
 * class mirrors one nested object of that response. The classes hold values only and contain no
 * logic. Content, Content1 and ShowNotice wrap shared fragments of the same simple name, so those
 * fields use fully qualified names to avoid the nested class shadowing them.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment
import com.norrivan.epix.now.type.EncryptionSchemeEnum
import com.norrivan.epix.now.type.PackagingSystemEnum

/**
 * Apollo fragment data. Nullable members may be absent from a response. heartbeatToken also
 * appears in BelsarioStreamInfo, and the two are not tied together here.
 */
data class PlayContent (
  val __typename: String,
  val continuationContext: String,
  val playheadPosition: Int,
  val streams: List<Stream>,
  val belsarioStreamInfo: BelsarioStreamInfo,
  val closedCaptions: ClosedCaptions,
  val currentItem: CurrentItem,
  val nextItem: NextItem?,
  val heartbeatToken: String?,
  val hints: Hints,
  val skipOpening: SkipOpening?,
  val overlayRecommendations: OverlayRecommendations?,
  val typedFlowAction: TypedFlowAction
) : Fragment.Data {
  data class Action (
    val id: String,
    val text: String,
    val continuationContext: String
  )

  /**
   * Nothing here checks that defaultActionId matches an id in actions.
   */
  data class BingeShowNotice (
    val actions: List<Action>,
    val defaultActionId: String,
    val defaultActionTimer: Int
  )

  data class ClosedCaptions (
    val vtt: Vtt?
  )

  data class Content (
    val __typename: String,
    val content: com.norrivan.epix.now.fragment.Content
  )

  /**
   * Same shape as Content; NextItem uses this class, while CurrentItem uses Content.
   */
  data class Content1 (
    val __typename: String,
    val content: com.norrivan.epix.now.fragment.Content
  )

  data class CurrentItem (
    val content: Content
  )

  /**
   * trackingEnabled is required but trackingId is nullable, so a value of true does not guarantee
   * an id.
   */
  data class Hints (
    val trackingEnabled: Boolean,
    val trackingId: String?,
    val videoId: String?,
    val resourceId: String?,
    val videoTitle: String?,
    val isLive: Boolean?
  )

  data class NextItem (
    val bingeShowNotice: BingeShowNotice?,
    val content: Content1,
    val showNotice: ShowNotice?,
    val showNoticeAt: Int?
  )

  /**
   * showAt is typed Any?, so callers must cast it to whatever the response supplies.
   */
  data class OverlayRecommendations (
    val showAt: Any?,
    val collectionUrl: String?,
    val targetCollection: TargetCollection?
  )

  data class ShowNotice (
    val __typename: String,
    val showNotice: com.norrivan.epix.now.fragment.ShowNotice
  )

  /**
   * All three timing fields are non-null but untyped (Any), so each needs a cast before
   * arithmetic.
   */
  data class SkipOpening (
    val showAt: Any,
    val skipTo: Any,
    val showDuration: Any,
    val cta: String
  )

  /**
   * widevine is nullable, so a stream may carry no license data.
   */
  data class Stream (
    val id: String,
    val internalStreamId: String,
    val videoQuality: VideoQuality,
    val widevine: Widevine?,
    val packagingSystem: PackagingSystemEnum,
    val encryptionScheme: EncryptionSchemeEnum,
    val playlistUrl: String
  )

  data class TargetCollection (
    val url: String?,
    val resourceId: String?
  )

  data class VideoQuality (
    val width: Int,
    val height: Int
  )

  data class BelsarioStreamInfo (
    val customStreamInfo: Any?,
    val heartbeatToken: String?
  )

  data class Vtt (
    val location: String
  )

  data class Widevine (
    val authenticationToken: String,
    val licenseServerUrl: String
  )
}
