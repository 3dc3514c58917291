/*
 * Holds the parsed result of an Apollo GraphQL fragment whose concrete type is given by
 * __typename. Each nullable on* field carries one inline fragment's data, and Apollo fills it only
 * when the returned object matches that fragment's type, so callers branch on whichever field is
 * non-null.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

/**
 * Implementing Fragment.Data marks this class as fragment data for Apollo.
 */
data class PlayFlowAction (
	val __typename: String,
	val onPlayContent: OnPlayContent?,
	val onShowNotice: OnShowNotice?,
	val onOpenUrl: OnOpenUrl?,
	val onLogIn: OnLogIn?,
	val onStartBilling: OnStartBilling?,
	val onNoop: OnNoop?,
	val onContinuePlay: OnContinuePlay?,
	val onUnlinkedProvider: OnUnlinkedProvider?,
	val onConfirmProvider: OnConfirmProvider?,
	val onBrowse: OnBrowse?
) : Fragment.Data{

	/**
	 * Pairs the object's __typename with the nested selection for its type; the wrappers below
	 * repeat this shape.
	 */
	data class OnPlayContent(
		val __typename: String,
		val playContent: PlayContent
	)

	data class OnShowNotice(
		val __typename: String,
		val showNotice: ShowNotice
	)

	data class OnOpenUrl(
		val __typename: String,
		val openUrl: OpenUrl
	)

	data class OnLogIn(
		val __typename: String,
		val logIn: LogIn
	)

	data class OnStartBilling(
		val __typename: String,
		val startBilling: StartBilling
	)

	data class OnNoop(
		val __typename: String,
		val noop: Noop
	)

	data class OnContinuePlay(
		val __typename: String,
		val continuePlay: ContinuePlay
	)

	data class OnUnlinkedProvider(
		val __typename: String,
		val unlinkedProvider: UnlinkedProvider
	)

	data class OnConfirmProvider(
		val __typename: String,
		val confirmProvider: ConfirmProvider
	)

	data class OnBrowse(
		val __typename: String,
		val browse: Browse
	)
}
