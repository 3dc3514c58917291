/*
 * Defines the data exchanged between the movies screen and its view model: one immutable state,
 * the user actions the screen sends and the one-off effects it receives back. It also declares the
 * older view model interface, and the MOVIES key that MoviesPagingSource uses as the only content
 * type in its search.
 */
package com.norrivan.presentation.movies

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.paging.PagingData
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow

interface MoviesContract {

    /**
     * A null selectedGenre or selectedGenreIndex means nothing is selected. The movies field holds
     * a paging stream for the UI to collect, not a loaded list.
     */
    data class MoviesState(
        val selectedGenre: GenreItem? = null,
        val selectedGenreIndex: Int? = null,
        val genres: List<GenreItem> = emptyList(),
        val movies: Flow<PagingData<MovieCollectionItem>>? = null,
        val displayGenresDialog: Boolean = false,
    ) : UiState

    sealed class MoviesAction : ViewAction {

        data object DisplayGenresClicked : MoviesAction()

        data object OnResume : MoviesAction()

        data object GenreDialogDismissed : MoviesAction()

        /**
         * Carries both the item and its position, matching the pair of selection fields in
         * MoviesState.
         */
        data class GenreChanged(val genre: GenreItem, val index: Int) : MoviesAction()

        data class MovieClicked(val id: String, val position: Int) : MoviesAction()
        /**
         * Names the genre only by its short name string, so it must be matched against the loaded
         * genres.
         */
        data class DeeplinkReceived(val genreShortName: String) : MoviesAction()
    }

    sealed class MoviesEffect : ViewSideEffect {
        /**
         * Sent as an effect rather than kept in state, so navigation is not repeated when the
         * state is emitted again.
         */
        data class NavigateToDetails(val movieId: String) : MoviesEffect()
    }

    companion object {
        /**
         * Used as the single supportedTypes entry in MoviesPagingSource's search params.
         */
        const val MOVIES = "movies"
    }

    /**
     * The older movies screen's view model type, as MoviesFragment and fragment_movies use it.
     */
    interface ViewModel {
        val isLoading: ObservableField<Boolean>
        val genres: LiveData<List<GenreItem>>
        val movies: Flow<PagingData<MovieCollectionItem>>
        val currentGenreShortName: String?
        fun onGenreSelected(item: GenreItem)
        fun sendScreenEvent()
        fun sendSelectContentEvent(position: Int, movieId: String)
    }
}
