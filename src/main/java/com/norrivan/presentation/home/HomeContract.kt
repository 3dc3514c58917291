/*
 * Defines the home screen's contract: the state it renders, the actions a view can send, and the
 * one-shot effects it can receive. HomeState holds the paged collections, per-key item flows,
 * playheads and the slide-up menu's data. ItemLongClicked, CloseSlideUpMenu and
 * OnSlideUpMenuOptionClicked belong to the slide-up menu, which SlideUpMenuData and
 * HomeItemAvailableActions describe. The nested ViewModel interface is a separate, older surface
 * built on PlayContract.ViewModel.
 */
package com.norrivan.presentation.home

import androidx.paging.PagingData
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.model.HomeCollectionItem
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.WidgetItem
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

interface HomeContract {
    /**
     * Every field has a default, so HomeState() is a valid starting state: homeCollections starts
     * as a flow already holding empty PagingData, and homeItems is a mutable map that a copy()
     * shares rather than duplicates.
     */
    data class HomeState(
        val homeCollections: Flow<PagingData<HomeCollection>> = MutableStateFlow(PagingData.empty()),
        val homeItems: MutableMap<String, Flow<PagingData<HomeItem>>> = mutableMapOf(),
        val isScreenInForeground: Boolean = false,
        val playheads: Map<String, List<Playhead>> = emptyMap(),
        val showContentSlideUpMenu: Boolean = false,
        val slideUpMenuData: SlideUpMenuData = SlideUpMenuData(),
        val wasCollectionItemsRequested: Boolean = false,
        val wasInitialized: Boolean = false,
        val isDestroyed: Boolean = false
    ) : UiState

    sealed class HomeAction : ViewAction {
        data object OnResume : HomeAction()
        data object OnPause : HomeAction()
        data object OnDestroy : HomeAction()

        /**
         * Carries the item together with its position and its collection's short name, the same
         * values that sendScreenEvent's sibling sendSelectContentEvent takes.
         */
        data class ItemClicked(
            val homeItem: HomeCollectionItem,
            val position: Int,
            val collectionShortName: String,
        ) : HomeAction()

        data class PlayExtras(val id: String?) : HomeAction()
        data class WidgetClicked(val promotionalWidget: WidgetItem) : HomeAction()
        data class ItemLongClicked(val homeItem: HomeCollectionItem) : HomeAction()
        data object CloseSlideUpMenu : HomeAction()
        /**
         * The option is one of the entries listed in SlideUpMenuData.availableActions.
         */
        data class OnSlideUpMenuOptionClicked(val actionType: HomeItemAvailableActions) :
            HomeAction()

        /**
         * Pairs a collection's short name with the playlist ids loaded for it.
         */
        data class ProgressItemsLoaded(
            val shortName: String,
            val playlistIds: List<String>
        ) : HomeAction()
    }

    sealed class HomeEffect : ViewSideEffect {
        /**
         * Same fields and defaults as NavigateToSeriesDetails, so only id is required.
         */
        data class NavigateToMovieDetails(
            val id: String,
            val playlistId: String = "",
            val playOnInit: Boolean = false
        ) : HomeEffect()

        data class NavigateToSeriesDetails(
            val id: String,
            val playlistId: String = "",
            val playOnInit: Boolean = false
        ) : HomeEffect()

        data object NavigateToStartup : HomeEffect()

        data class NavigateToBrowser(val url: String) : HomeEffect()

        data class NavigateToCollectionActivity(val id: String) : HomeEffect()
    }

    /**
     * Values offered in the slide-up menu; its data lists the ones shown.
     */
    enum class HomeItemAvailableActions {
        PLAY_CONTENT,
        PLAY_TRAILER,
        VIEW_DETAILS,
        ADD_TO_MY_LIST,
        REMOVE_FROM_MY_LIST,
    }

    /**
     * isDataLoading defaults to true, so the menu in a default HomeState counts as loading, with
     * no actions and UNKNOWN item type.
     */
    data class SlideUpMenuData(
        val isDataLoading: Boolean = true,
        val availableActions: List<HomeItemAvailableActions> = emptyList(),
        val isAlreadyAddedInMyList: Boolean = false,
        val isContinueWatchingItem: Boolean = false,
        val episodeNumber: String = "",
        val seasonNumber: String = "",
        val id: String = "",
        val queueId: String = "",
        val collectionItemType: CollectionItemType = CollectionItemType.UNKNOWN,
        val playlistId: String = "",
        val trailerPlayListId: String = "",
    )

    /**
     * The older home screen's view model type, as HomeFragment uses it (fragment_home binds it and reads none
     * of its members): the collections its adapter pages, the refresh and extras calls and the select event.
     */
    interface ViewModel : PlayContract.ViewModel {
        /**
         * Pages domain Collection, not the HomeCollection that HomeState pages.
         */
        val homeCollections: Flow<PagingData<Collection>>
        val startRefreshing: Flow<Unit>
        fun sendScreenEvent()
        fun onResume()
        fun playExtras(id: String?)
        fun refreshCollections()
        /**
         * The fully qualified HomeCollectionItem here is the presentation type, not the domain
         * HomeCollectionItem imported above for ItemClicked.
         */
        fun sendSelectContentEvent(homeCollectionItem: com.norrivan.presentation.home.HomeCollectionItem, position: Int, trackingId: String, collectionShortName: String)
    }
}
