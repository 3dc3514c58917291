/*
 * Holds one parsed download-flow action: a __typename plus six nullable slots, each for one
 * concrete type, and three nested classes that pair a __typename with a wrapped fragment object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class DownloadFlowAction(
  val __typename: String,
  val onShowNotice: OnShowNotice?,
  val onStartBilling: OnStartBilling?,
  val onDownloadContent: OnDownloadContent?,
  val openUrl: OpenUrl?,
  val logIn: LogIn?,
  val noop: Noop?
) : Fragment.Data {
  data class OnShowNotice(
    val __typename: String,
    val showNotice: ShowNotice
  )

  data class OnStartBilling(
    val __typename: String,
    val startBilling: StartBilling
  )

  data class OnDownloadContent(
    val __typename: String,
    val downloadContent: DownloadContent
  )
}
