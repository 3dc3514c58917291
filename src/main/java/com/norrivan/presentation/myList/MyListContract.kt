/*
 * Defines the my-list screen's contract: an immutable state, the actions the view sends, the
 * one-off effects sent back, and the tab list, all built on the shared UiState, ViewAction and
 * ViewSideEffect types. Alongside these sit the interfaces of the older list view models and the
 * row click handler.
 */
package com.norrivan.presentation.myList

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface MyListContract {

    /**
     * The defaults give a first state with downloads shown and index 0 selected, which is the
     * MY_LIST tab's position.
     */
    data class MyListState(
        val showDownloads: Boolean = true,
        val selectedTabIndex: Int = 0,
    ) : UiState

    sealed class MyListAction : ViewAction {
        data object OnResumed : MyListAction()
        data class TabChanged(val position: Int) : MyListAction()
        data object SettingsClicked : MyListAction()
        data class OnCreated(val deeplinkScreen: SplashContract.DeeplinkScreen?) : MyListAction()
        data class MsoClicked(val msoUrl: String) : MyListAction()
    }

    sealed class MyListEffect : ViewSideEffect {
        data object NavigateToSettings : MyListEffect()
        data object NavigateToLanding : MyListEffect()
        data class NavigateToBrowser(val url: String) : MyListEffect()
        data class ChangeTab(val position: Int) : MyListEffect()
    }

    /**
     * Each tab keeps its position as an explicit value rather than using its ordinal. For these
     * two entries the two agree, so reordering entries without changing the numbers would make
     * them differ.
     */
    enum class MyListTabs(val position: Int, val title: String) {
        MY_LIST(0, "MY LIST"),
        DOWNLOADS(1, "DOWNLOADS")
    }

    /**
     * The older queue and history lists (ListViewModel, HistoryContract, QueueContract).
     */
    interface ListViewModel : PlayContract.ViewModel {
        /**
         * The LiveData is nested, so an observer must watch the outer value and then re-observe
         * each inner paged list it emits.
         */
        val collections: LiveData<LiveData<PagedList<MyListCollectionItemEntity>>>
        val listSize: LiveData<Int>
        /**
         * A Unit payload means this event carries no data; it only signals that confirmation
         * should be requested.
         */
        val askForConfirmationToRemoveAll: SingleLiveEvent<Unit>
        val isLoading: ObservableField<Boolean>
        val showEmptyState: ObservableField<Boolean>
        val navigateToMovie: SingleLiveEvent<String>
        val navigateToSeries: SingleLiveEvent<String>
        val navigateToEpisode: SingleLiveEvent<String>
        val showRemoveAllButton: ObservableField<Boolean>
        fun refresh()
        fun delete(ids: List<String>)
        fun navigate(position: Int, myListCollectionItem: MyListCollectionItem)
        fun onPlayClicked(myListCollectionItem: MyListCollectionItem)
        fun removeAll()
        fun onLastItemDeleted()
        fun onRemoveAllClicked()
    }

    /**
     * What a list row and the list footer call (MyListItemAdapter, my_list_footer).
     */
    interface ClickHandler {
        /**
         * These members repeat ListViewModel's own signatures exactly, so a ListViewModel
         * implementation can also serve as the ClickHandler.
         */
        val showRemoveAllButton: ObservableField<Boolean>
        fun delete(ids: List<String>)
        fun navigate(position: Int, myListCollectionItem: MyListCollectionItem)
        fun onPlayClicked(myListCollectionItem: MyListCollectionItem)
        fun onRemoveAllClicked()
    }

    /**
     * The older my-list screen's view model type, as MyListFragment uses it (fragment_my_list binds it
     * and reads none of its members).
     */
    interface ViewModel {
        /**
         * These two are var, unlike the other members, so the view can write them back as well as
         * read them.
         */
        var selectedTabPosition: Int
        var deeplinkHandled: Boolean
        val navigateToLanding: LiveData<Boolean>
        val shouldShowDownloads: LiveData<Boolean>
        val hasInternetConnection: LiveData<Boolean>
        fun handleOnResume(position: Int)
        fun sendScreenEvent(position: Int)
    }
}
