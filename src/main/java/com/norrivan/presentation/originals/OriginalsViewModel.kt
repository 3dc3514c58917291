/*
 * Drives the originals screen. On creation it loads genres from the "originals" collection and
 * selects the first genre unless one is already chosen. The selected genre and its paged items are
 * kept in state. View actions update the genre and the dialog, emit a navigation effect for
 * details, and queue analytics events. A deeplink selects a genre by short name, fetching genres
 * first if state has none. Play calls go to a PlayViewModel built from the injected interactors.
 */
package com.norrivan.presentation.originals

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.GetCollectionParams
import com.norrivan.domain.interactor.GetCollectionsInteractor
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentation.core.PlayViewModel
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentation.originals.OriginalsContract.OriginalsAction
import com.norrivan.presentation.originals.OriginalsContract.OriginalsEffect
import com.norrivan.presentation.originals.OriginalsContract.OriginalsState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class OriginalsViewModel(
    private val getCollectionsInteractor: GetCollectionsInteractor,
    private val originalsPagerFlow: OriginalsPagerFlow,
    private val trackEventInteractor: TrackEvent,
    private val errorHandler: ErrorHandler,
    playFlowInteractor: PlayFlowInteractor,
    schedulerProvider: SchedulerProvider,
) :
    BaseViewModel<OriginalsAction, OriginalsState, OriginalsEffect>(),
    OriginalsContract.ViewModel,
    // The older screen (OriginalsFragment) plays through the older play view model, as LiveTVFragment does.
    PlayContract.ViewModel by PlayViewModel(playFlowInteractor, trackEventInteractor, errorHandler, schedulerProvider) {

    // The older screen's view of this model: its genres (the selected one marked), the selected genre's pages
    // and its calls, through the state and actions below. The item total is not known to the pager.
    override val isLoading = ObservableField(true)
    /**
     * Marks as selected only the genre whose short name matches the selected genre's; with no
     * selection, none are marked.
     */
    override val genres = uiState.map { state ->
        state.genres.map { it.copy(selected = it.shortName == state.selectedGenre?.shortName) }
    }.asLiveData()
    override val totalItemCount = MutableLiveData<Int>()
    /**
     * Null originals before any selection are filtered out, and flatMapLatest stops collecting the
     * previous genre's pages once a new flow is set, so collectors only get pages of the current
     * genre.
     */
    override val originals = uiState.map { it.originals }.filterNotNull().flatMapLatest { it }
    /**
     * Reads the current state snapshot, so it is null until a genre has been selected.
     */
    override val currentGenreShortName get() = uiState.value.selectedGenre?.shortName
    override fun sendSelectContentEvent(item: OriginalsItem, position: Int) = sendSelectContentEvent(item.id, item.type, position)

    init {
        runCoroutine(viewModelScope,
            block = {
                val genres = getGenres()
                setState { copy(genres = genres) }
                if (uiState.value.selectedGenre == null) {
                    // An empty genre list leaves no genre selected and originals null, so the
                    // originals flow emits nothing.
                    genres.firstOrNull()?.let {
                        onGenreSelected(it)
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    override fun setInitialState() = OriginalsState()

    override fun handleViewAction(action: OriginalsAction) {
        when (action) {
            is OriginalsAction.ItemClicked -> {
                sendSelectContentEvent(action.id, action.type, action.position)
                setEffect { OriginalsEffect.NavigateToDetails(action.id, action.type) }
            }
            is OriginalsAction.GenreChanged -> {
                // The index is stored and the dialog closed even when the same genre is picked
                // again.
                setState { copy(currentSelectedGenreIndex = action.index, displayGenresDialog = false) }
                // Picking the current genre again keeps its cached pager rather than building a
                // new one, which would reload paging from the start.
                if (uiState.value.selectedGenre?.shortName != action.genre.shortName) {
                    onGenreSelected(action.genre)
                }
            }
            is OriginalsAction.DisplayGenresClicked -> setState { copy(displayGenresDialog = true) }
            is OriginalsAction.GenreDialogDismissed -> {
                setState { copy(displayGenresDialog = false) }
            }
            is OriginalsAction.DeeplinkReceived -> handleDeeplink(action.genreShortName)
            is OriginalsAction.OnResume -> sendScreenEvent()
        }
    }

    private fun handleDeeplink(genreShortName: String) {
        runCoroutine(viewModelScope, block = {
            val genres = uiState.value.genres.ifEmpty {
                getGenres()
            }
            val genreItem = genres.firstOrNull { it.shortName == genreShortName }
            genreItem?.let {
                onGenreSelected(it)
            }
        }, onError = errorHandler::onError)
    }

    override fun onGenreSelected(genreItem: GenreItem) {
        // Each call builds a new pager flow; cachedIn shares loaded pages within viewModelScope,
        // so re-collecting the same flow does not refetch them.
        val originals = getOriginalsByGenre(genreItem.shortName)
        setState {
            copy(
                selectedGenre = genreItem,
                originals = originals
            )
        }
    }

    private suspend fun getGenres(): List<GenreItem> {
        // Only the first returned collection is used, and its items become genres; no collection
        // or no items gives an empty list.
        val collection = getCollectionsInteractor.executeCoroutine(GetCollectionParams("originals", forceRefresh = false))
            .firstOrNull()?.items
        return collection?.map { it.toGenreItem() }.orEmpty()
    }

    private fun getOriginalsByGenre(genreShortName: String): Flow<PagingData<CollectionItem>> {
        return originalsPagerFlow.buildPagerFlow(OriginalsPagerFlow.Params(genreShortName))
            .cachedIn(viewModelScope)
    }

    private fun com.norrivan.domain.model.CollectionItem.toGenreItem(): GenreItem =
        GenreItem(title, shortName)

    /**
     * Queued on every OnResume, so each return to the screen sends one view event.
     */
    override fun sendScreenEvent() {
        trackEventInteractor.enqueue(ViewInterfaceEvent(EventScreen.ORIGINALS))
    }

    private fun sendSelectContentEvent(
        id: String,
        type: CollectionItemType,
        position: Int,
    ) {
        // The selection name is the selected genre's short name, or empty when none is selected.
        val builder = SelectContentEvent.Builder()
            .selectionName(uiState.value.selectedGenre?.shortName.orEmpty())
            .selectionType(SelectionType.COLLECTION)
            .selectionPosition(position)
            .screen(EventScreen.ORIGINALS)
        // Only movies and series are tracked; any other type returns here, so no event is queued.
        when (type) {
            CollectionItemType.MOVIE -> builder.resourceId(id)
            CollectionItemType.SERIES -> builder.resourceId(id)
            else -> return
        }

        trackEventInteractor.enqueue(builder.build())
    }
}
