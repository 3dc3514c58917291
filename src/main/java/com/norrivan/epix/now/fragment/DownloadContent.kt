/*
 * Holds an Apollo GraphQL fragment's playback fields, with a nullable opening-skip prompt and
 * nullable Widevine license details.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

/**
 * Untyped Any fields keep whatever value the parser supplies.
 */
data class DownloadContent(
  val __typename: String,
  val continuationContext: String,
  val playheadPosition: Int,
  val licenseEndDate: Any,
  val playbackDuration: Int,
  val heartbeatToken: String?,
  val skipOpening: SkipOpening?,
  val sources: Sources,
  val typedFlowAction: TypedFlowAction
) : Fragment.Data {
  data class SkipOpening(
    val cta: String,
    val showAt: Any,
    val showDuration: Any,
    val skipTo: Any
  )

  /**
   * The nullable widevine means a Sources value may carry no license details.
   */
  data class Sources(
    val widevine: Widevine?
  )

  data class Widevine(
    val authenticationToken: String,
    val licenseServerUrl: String,
    val location: String
  )
}
