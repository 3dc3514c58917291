/*
 * Defines the home screen's contract as three parts: one immutable state snapshot, the actions the
 * view can send and the one-off effects sent back to it. HomeState holds paged collection flows,
 * per-collection item flows and playheads, with flags for loading, foreground, menus and the AI
 * button. HomeAction covers lifecycle events, clicks, long clicks, hard-press menu choices and
 * progress loads. HomeEffect carries only navigation targets.
 */
package com.norrivan.presentation.mainMediaContent.home

import androidx.paging.PagingData
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.WidgetItem
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

interface HomeContract {
    /**
     * Every field has a default, so HomeState() is the starting state: loading is on, no load has
     * failed, network is UNAVAILABLE and nothing is initialized or requested yet.
     */
    data class HomeState(
        val homeCollections: Flow<PagingData<HomeCollection>> = MutableStateFlow(PagingData.empty()),
        val mediaContentItems: MutableMap<String, Flow<PagingData<MediaContentItem>>> = mutableMapOf(), //shortName, flow
        val isScreenInForeground: Boolean = false,
        val playheads: Map<String, List<Playhead>> = mapOf(), //shortName - playheads
        val showHardPressMenu: Boolean = false,
        val hardPressMenuData: HardPressMenuData = HardPressMenuData(),
        val wasCollectionItemsRequested: Boolean = false,
        val wasInitialized: Boolean = false,
        val shouldShowAiButton: Boolean = false,
        val shouldExpandAiButton: Boolean = true,
        val networkStatus: NetworkStatus = NetworkStatus.UNAVAILABLE,
        val shouldRedirectToDownloads: Boolean = false,
        val isLoading: Boolean = true,
        val hasLoadFailed: Boolean = false,
    ) : UiState

    /**
     * Data objects carry no payload and compare equal to themselves; data classes compare by their
     * fields, so two clicks with the same values are equal.
     */
    sealed class HomeAction : ViewAction {
        data object OnResume : HomeAction()
        data object OnPause : HomeAction()
        data object OnDestroy : HomeAction()
        data object AiButtonClick : HomeAction()
        data object SettingsClicked : HomeAction()
        data class PlayExtras(val id: String?) : HomeAction()
        data class WidgetClicked(val promotionalWidget: WidgetItem) : HomeAction()
        /**
         * The position, collection short name and display type travel with the clicked item, so
         * the handler gets them without looking the item up again.
         */
        data class ItemClicked(val item: MediaContentCollectionItem,
                               val position: Int,
                               val collectionShortName: String,
                               val displayType: String,) : HomeAction()

        data class ItemLongClicked(
            val item: MediaContentCollectionItem,
            val itemPosition: Int
        ) : HomeAction()

        data class HardPressMenuOptionClicked(val actionType: HardPressAvailableActions) : HomeAction()
        /**
         * Identifies the collection by shortName, the same key used in playheads and
         * mediaContentItems.
         */
        data class ProgressItemsLoaded(val shortName: String, val playlistIds: List<String>) : HomeAction()
        data object CloseHardPressMenu: HomeAction()
        data class ShouldExpandAiButton(val expand: Boolean) : HomeAction()
        data class MsoClicked(val msoUrl: String) : HomeAction()
    }

    sealed class HomeEffect : ViewSideEffect {
        /**
         * Only id is required; playlistId and playOnInit have defaults, and the series effect
         * below has the same shape.
         */
        data class NavigateToMovieDetails(val id: String,
                                          val playlistId: String = "",
                                          val playOnInit: Boolean = false): HomeEffect()

        data class NavigateToSeriesDetails(val id: String,
                                           val playlistId: String = "",
                                           val playOnInit: Boolean = false) : HomeEffect()
        data object NavigateToSettings: HomeEffect()
        data object NavigateToPopcorn: HomeEffect()
        data object NavigateToStartup: HomeEffect()
        data class NavigateToCollectionDetails(val id: String) : HomeEffect()
        data class NavigateToBrowser(val url: String) : HomeEffect()
    }
}
