/*
 * Drives a movie list that is filtered by genre and paged. Creating the model loads the genres and
 * selects the first one unless a genre is already chosen. Choosing a genre builds a new paged flow
 * and stores it in the state next to that genre. `movies` follows whichever flow is current. User
 * actions come in through `handleViewAction`. They change the state, emit a navigation effect or
 * queue analytics events.
 */
package com.norrivan.presentation.movies

import androidx.databinding.ObservableField
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.GetAllGenresInteractor
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentation.movies.MoviesContract.MoviesAction
import com.norrivan.presentation.movies.MoviesContract.MoviesEffect
import com.norrivan.presentation.movies.MoviesContract.MoviesState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class MoviesViewModel(
    private val trackEvent: TrackEvent,
    private val moviesPagerFlow: MoviesPagerFlow,
    private val getAllGenres: GetAllGenresInteractor,
    private val errorHandler: ErrorHandler
) : BaseViewModel<MoviesAction, MoviesState, MoviesEffect>(), MoviesContract.ViewModel {

    // The older screen's view of this model: its genres (the selected one marked) and the selected genre's
    // pages, from the state below.
    override val isLoading = ObservableField(true)
    /**
     * Runs again on every state change. An item is marked selected when its shortName equals that
     * of `selectedGenre`.
     */
    override val genres = uiState.map { state ->
        state.genres.map { it.copy(selected = it.shortName == state.selectedGenre?.shortName) }
    }.asLiveData()
    /**
     * `filterNotNull` holds back output until a genre has been chosen. `flatMapLatest` stops
     * collecting the previous pager when a new one is emitted.
     */
    override val movies = uiState.map { it.movies }.filterNotNull().flatMapLatest { it }
    /**
     * Reads the current state at each access, so it is null until a genre is selected.
     */
    override val currentGenreShortName get() = uiState.value.selectedGenre?.shortName

    init {
        runCoroutine(viewModelScope, {
            val genres = getGenres()
            setState { copy(genres = genres) }
            // A deeplink handled before this point may already have selected a genre, and this
            // check keeps that choice.
            if (uiState.value.selectedGenre == null) {
                genres.firstOrNull()?.let { onGenreSelected(it) }
            }
        }, errorHandler::onError)
    }

    override fun setInitialState(): MoviesState = MoviesState()

    override fun handleViewAction(action: MoviesAction) {
        when (action) {
            is MoviesAction.MovieClicked -> {
                sendSelectContentEvent(action.position, action.id)
                setEffect { MoviesEffect.NavigateToDetails(action.id) }
            }
            is MoviesAction.GenreChanged -> {
                // The index is saved and the dialog closed on every change. The pager is rebuilt
                // only when the shortName differs, so picking the current genre again keeps its
                // loaded pages.
                setState { copy(selectedGenreIndex = action.index, displayGenresDialog = false) }
                if (uiState.value.selectedGenre?.shortName != action.genre.shortName) {
                    onGenreSelected(action.genre)
                }
            }
            MoviesAction.DisplayGenresClicked -> setState { copy(displayGenresDialog = true) }
            MoviesAction.GenreDialogDismissed -> setState { copy(displayGenresDialog = false) }
            is MoviesAction.DeeplinkReceived -> {
                handleDeeplink(action.genreShortName)
            }
            is MoviesAction.OnResume -> {
                sendScreenEvent()
            }
        }
    }

    /**
     * Turns each domain genre into a `GenreItem` with its title and shortName.
     */
    private suspend fun getGenres() = getAllGenres.executeCoroutine(Unit).map { genre ->
        genre.run { GenreItem(title, shortName) }
    }

    override fun onGenreSelected(item: GenreItem) {
        val movies = getMoviesByGenre(item.shortName)
        setState { copy(selectedGenre = item, movies = movies) }
    }

    /**
     * A null shortName loads "all-movies". `cachedIn` keeps the loaded pages in the view model's
     * scope, so a new collector sees them without loading them again.
     */
    private fun getMoviesByGenre(genreShortName: String?): Flow<PagingData<MovieCollectionItem>> = moviesPagerFlow
        .buildPagerFlow(MoviesPagerFlow.Params(
            genreShortName ?: "all-movies"
        ))
        .cachedIn(viewModelScope)

    private fun handleDeeplink(genreShortName: String?) {
        runCoroutine(viewModelScope, {
            // A deeplink may arrive before the genres load in `init`, so they are fetched here
            // when the state has none. An unknown shortName selects nothing.
            val genres = uiState.value.genres.takeIf { it.isNotEmpty() } ?: getGenres()
            genres.find { it.shortName == genreShortName }?.let { onGenreSelected(it) }
        }, errorHandler::onError)
    }

    /**
     * When no genre is selected, the selection name is sent as an empty string.
     */
    override fun sendSelectContentEvent(position: Int, movieId: String) {
        trackEvent.enqueue(
            SelectContentEvent.Builder()
                .selectionName(uiState.value.selectedGenre?.shortName.orEmpty())
                .selectionPosition(position)
                .resourceId(movieId)
                .screen(EventScreen.MOVIES)
                .selectionType(SelectionType.ALL_MOVIES)
                .build()
        )
    }

    override fun sendScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.MOVIES))
    }
}
