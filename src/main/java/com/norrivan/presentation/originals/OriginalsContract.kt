/*
 * Defines what passes between the originals screen and the code that drives it: view actions, one
 * navigation side effect, and an immutable UI state holding the chosen genre, the genre list, a
 * paged item flow and a dialog flag. A separate view model interface exposes similar data as an
 * observable loading flag, LiveData and a paging flow. It also offers calls for choosing a genre
 * and for sending screen and content-selection events.
 */
package com.norrivan.presentation.originals

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.paging.PagingData

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

import kotlinx.coroutines.flow.Flow

interface OriginalsContract {
    companion object {
        const val ORIGINALS = "originals"
    }

    sealed class OriginalsAction : ViewAction {
        data class DeeplinkReceived(val genreShortName: String) : OriginalsAction()
        data class GenreChanged(val genre: GenreItem, val index: Int) : OriginalsAction()
        data class ItemClicked(val id: String, val type: CollectionItemType, val position: Int) : OriginalsAction()
        object DisplayGenresClicked : OriginalsAction()
        object GenreDialogDismissed : OriginalsAction()
        object OnResume : OriginalsAction()
    }

    sealed class OriginalsEffect : ViewSideEffect {
        data class NavigateToDetails(val id: String, val type: CollectionItemType) : OriginalsEffect()
    }

    /**
     * Every field has a default, so OriginalsState() is the empty state: no genre chosen, no
     * genres, no paging flow and the dialog hidden.
     */
    data class OriginalsState(
        val selectedGenre: GenreItem? = null,
        val currentSelectedGenreIndex: Int? = null,
        val genres: List<GenreItem> = emptyList(),
        val originals: Flow<PagingData<CollectionItem>>? = null,
        val displayGenresDialog: Boolean = false
    ) : UiState

    /**
     * The older originals screen's view model type, as OriginalsFragment and fragment_originals use it.
     */
    interface ViewModel : PlayContract.ViewModel {
        val isLoading: ObservableField<Boolean>
        val genres: LiveData<List<GenreItem>>
        val totalItemCount: LiveData<Int>
        val originals: Flow<PagingData<CollectionItem>>
        /**
         * Nullable, so there may be no current genre short name.
         */
        val currentGenreShortName: String?
        fun onGenreSelected(item: GenreItem)
        fun sendScreenEvent()
        fun sendSelectContentEvent(item: OriginalsItem, position: Int)
    }
}
