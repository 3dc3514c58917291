/*
 * Declares the search screen's contract: an immutable state, the user actions a view sends in and
 * the one-shot side effects sent back out. The screen logic turns actions into new SearchState
 * values and effects, which carry navigation or closing. A separate older ViewModel interface
 * exposes bindable fields and an RxJava subject instead of this state-and-action model.
 */
package com.norrivan.presentation.search

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.paging.PagingData
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import com.norrivan.presentationcommon.search.model.SearchItem
import io.reactivex.subjects.Subject
import kotlinx.coroutines.flow.Flow

interface SearchContract {
    /**
     * Defaults start a fresh state as loading with search enabled and the menu hidden; searchItems
     * is nullable, so consumers must handle a state with no paging stream.
     */
    data class SearchState(
        val searchText: String,
        val title: String = "Results",
        val searchItems: Flow<PagingData<SearchItem>>?,
        val showHardPressMenu: Boolean = false,
        val hardPressMenuData: HardPressMenuData = HardPressMenuData(),
        val isLoading: Boolean = true,
        val isSearchEnabled: Boolean = true
    ) : UiState

    sealed class SearchAction : ViewAction {
        data class NewSearchText(val newValue: String) : SearchAction()

        data object OnResume : SearchAction()

        data object ClearTextClicked : SearchAction()

        data object BackPressed : SearchAction()

        /**
         * Carries the item's list position as well as the item, unlike ItemLongClick.
         */
        data class ItemClick(val searchItem: SearchItem, val position: Int) : SearchAction()

        data class ItemLongClick(val searchItem: SearchItem) : SearchAction()

        data object CloseHardPressMenu : SearchAction()

        data class HardPressMenuOptionClicked(val actionType: HardPressAvailableActions) : SearchAction()
    }

    /**
     * Effects are meant to be handled once rather than kept in state.
     */
    sealed class SearchEffect : ViewSideEffect {
        data class NavigateToMovieDetails(
            val id: String,
            val playOnInit: Boolean = false
        ) : SearchEffect()

        data class NavigateToSeriesDetails(
            val id: String,
            val playOnInit: Boolean = false
        ) : SearchEffect()

        data class NavigateToCollectionDetails(
            val id: String
        ) : SearchEffect()

        /**
         * Type defaults to null, unlike the typed movie, series and collection variants.
         */
        data class NavigateToDetails(
            val id: String,
            val type: CollectionItemType? = null
        ) : SearchEffect()

        data object CloseSearchActivity : SearchEffect()
    }

    /**
     * The older search screen's view model type, as SearchFragment and fragment_search use it.
     */
    interface ViewModel {
        val showNoResultState: ObservableField<Boolean>
        val isLoading: ObservableField<Boolean>
        /**
         * A Subject both accepts text pushed into it and emits it to subscribers.
         */
        val searchSubject: Subject<String>
        /**
         * Pages CollectionItem values, whereas SearchState pages SearchItem values.
         */
        val searchItems: LiveData<PagingData<CollectionItem>>
        fun sendScreenEvent()
        fun sendSelectContentEvent(position: Int, id: String, type: CollectionItemType)
    }
}
