/*
 * Declares the series screen's contract as three nested groups: SeriesAction values are ViewAction
 * inputs, SeriesEffect values are ViewSideEffect outputs that mostly request navigation, and
 * SeriesState is the UiState snapshot. All action and effect cases are sealed subclasses, so a
 * `when` over either type can be exhaustive without an else branch.
 */
package com.norrivan.presentation.mainMediaContent.series

import androidx.paging.PagingData
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.pages.SeriesPageCollection
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow

interface SeriesContract {

	sealed class SeriesAction: ViewAction {
		data object SettingsClicked: SeriesAction()
		data object OnDestroy: SeriesAction()
		data object OnPause: SeriesAction()
		data object OnResume: SeriesAction()
		data class MsoClicked(val msoUrl: String): SeriesAction()
		/**
		 * Carries one shortName with a list of playlist ids, so a single action can cover several
		 * ids at once.
		 */
		data class ProgressItemsLoaded(
			val shortName: String,
			val playlistIds: List<String>
		): SeriesAction()
		/**
		 * Holds the clicked item with its index, shortName and displayType, so whoever handles it
		 * can tell where and how the item was shown.
		 */
		data class ItemClicked(
			val item: MediaContentCollectionItem,
			val index: Int,
			val shortName: String,
			val displayType: String
		): SeriesAction()
		data class ItemLongClicked(
			val item: MediaContentCollectionItem,
			val index: Int
		): SeriesAction()
		data class HardPressMenuOptionClicked(
			val actionType: HardPressAvailableActions
		): SeriesAction()
		data object CloseHardPressMenu: SeriesAction()
	}

	sealed class SeriesEffect: ViewSideEffect {
		data object NavigateToSettings: SeriesEffect()
		data class NavigateToBrowser(val url: String): SeriesEffect()

		/**
		 * playlistId and playOnInit have defaults, so a caller can pass just the id and the other
		 * two fall back to those defaults.
		 */
		data class NavigateToMovieDetails(
			val id: String,
			val playlistId: String = "",
			val playOnInit: Boolean = false
		): SeriesEffect()

		data class NavigateToSeriesDetails(
			val id: String,
			val playlistId: String = "",
			val playOnInit: Boolean = false
		): SeriesEffect()

		data class NavigateToCollectionDetails(
			val id: String
		): SeriesEffect()
	}

	/**
	 * Every field has a default, so SeriesState() is a valid starting state with isLoading true,
	 * wasInitialized false and networkStatus UNAVAILABLE. seriesCollectionItems stores paging
	 * flows rather than loaded items.
	 */
	data class SeriesState(
		val seriesCollections: List<SeriesPageCollection> = emptyList(),
		val seriesCollectionItems: Map<String, Flow<PagingData<MediaContentItem>>> = emptyMap(),
		val isScreenInForeground: Boolean = false,
		val playheads: Map<String, List<Playhead>> = emptyMap(),
		val showHardPressMenu: Boolean = false,
		val hardPressMenuData: HardPressMenuData = HardPressMenuData(),
		val wasInitialized: Boolean = false,
		val isLoading: Boolean = true,
		val networkStatus: NetworkStatus = NetworkStatus.UNAVAILABLE,
		val shouldRedirectToDownloads: Boolean = false,
		val hasLoadFailed: Boolean = false
	): UiState
}
