/*
 * Drives the search screen: typed terms flow through a shared state flow into paged results, top
 * searches or a long-press action menu, and analytics events record what the user does. Actions
 * from the view reach handleViewAction, which updates searchFlow, the state or the effects. Two
 * consumers read searchFlow after a debounce. The init collector puts a pager flow into
 * SearchState for the newer screen, while the lazy searchItems LiveData serves the older screen.
 * The long-press menu runs in steps: a long click loads and stores HardPressMenuData in state, and
 * a later option click acts on that stored data and then hides the menu.
 */
package com.norrivan.presentation.search

import androidx.databinding.ObservableField
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.ApiResult
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.HardPressAction
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.HardPressEvent
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.AddToMyList
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserStatus
import com.norrivan.domain.useCase.MyListItemType
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListParams
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.hardPress.toHardPressMenuData
import com.norrivan.presentation.search.SearchContract.SearchAction
import com.norrivan.presentation.search.SearchContract.SearchAction.BackPressed
import com.norrivan.presentation.search.SearchContract.SearchAction.ClearTextClicked
import com.norrivan.presentation.search.SearchContract.SearchAction.CloseHardPressMenu
import com.norrivan.presentation.search.SearchContract.SearchAction.HardPressMenuOptionClicked
import com.norrivan.presentation.search.SearchContract.SearchAction.ItemClick
import com.norrivan.presentation.search.SearchContract.SearchAction.ItemLongClick
import com.norrivan.presentation.search.SearchContract.SearchAction.NewSearchText
import com.norrivan.presentation.search.SearchContract.SearchAction.OnResume
import com.norrivan.presentation.search.SearchContract.SearchEffect
import com.norrivan.presentation.search.SearchContract.SearchState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.search.model.SearchItem
import com.norrivan.presentationcommon.search.model.paging.SearchPagerFlow
import com.norrivan.presentationcommon.search.model.paging.TopSearchesPagerFlow
import com.norrivan.presentation.search.SearchPagerFlow as OlderSearchPagerFlow
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

internal class SearchViewModel(
    private val topSearchesPagerFlow: TopSearchesPagerFlow,
    private val searchPagerFlow: SearchPagerFlow,
    private val getUserStatus: GetUserStatus,
    private val getSession: GetSession,
    private val removeFromMyList: RemoveFromMyList,
    private val addToMyList: AddToMyList,
    private val errorHandler: ErrorHandler,
    private val trackEvent: TrackEvent,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val olderSearchPagerFlow: OlderSearchPagerFlow,
) : BasePlayViewModel<SearchAction, SearchState, SearchEffect>(
    playFlow,
    getSession,
    environmentDataStore,
    errorHandler
), SearchContract.ViewModel {

    // The older screen's view of this model (SearchFragment): its typed terms come in as NewSearchText, and
    // each accepted term's pages of collection items (the older pager, which its list adapter takes).
    override val showNoResultState = ObservableField(false)
    override val isLoading = ObservableField(false)
    /**
     * Each term pushed into the subject goes through setAction as a NewSearchText, so it is
     * handled exactly like typed text.
     */
    override val searchSubject: Subject<String> = PublishSubject.create<String>().also { it.subscribe { term -> setAction(NewSearchText(term)) } }
    override val searchItems by lazy {
        // Unlike the init collector, this pipeline drops short and empty terms, so clearing the
        // text leaves the last results in place. distinctUntilChanged runs after the filter, so
        // typing "ab", then "a", then "ab" again starts only one pager. flatMapLatest cancels the
        // previous term's pager when a new one arrives.
        searchFlow.debounce(SEARCH_DEBOUNCE_TIME).filter { it.length >= MINIMUM_SEARCH_TERM_LENGTH }.distinctUntilChanged()
            .flatMapLatest { olderSearchPagerFlow.buildPagerFlow(OlderSearchPagerFlow.Params(it)).cachedIn(viewModelScope) }.asLiveData()
    }
    /**
     * The item type is ignored; only the position and id reach the analytics event.
     */
    override fun sendSelectContentEvent(position: Int, id: String, type: CollectionItemType) = sendSelectContentEvent(position, id)

    /**
     * Written only by collectDeviceSession and read when menu data is built; it stays false until
     * the first session arrives.
     */
    var hasUser: Boolean = false
    /**
     * The initial empty string reaches the init collector after the debounce, so the screen starts
     * on top searches. This property must stay declared above the init block, or the collector
     * would read it before it is assigned.
     */
    private val searchFlow = MutableStateFlow("")

    /**
     * Lazy, so the pager is built and cached once and reused on every clear. isSearchEnabled is
     * set to false only on the first access, and setSearchItems then sets it back to true.
     */
    private val topSearches: Flow<PagingData<SearchItem>> by lazy {
        setState { copy(isSearchEnabled = false) }
        getTopSearchesCollectionItems()
    }

    override fun handleViewAction(action: SearchAction) {
        when (action) {
            is NewSearchText -> {
                // The visible text updates at once, while results wait for the 500 ms debounce in
                // both pipelines.
                searchFlow.value = action.newValue
                setState { copy(searchText = action.newValue) }
            }

            is ClearTextClicked -> {
                // After the debounce, the init collector switches the list back to top searches.
                searchFlow.value = ""
                setState { copy(searchText = "") }
            }

            is BackPressed -> setEffect { SearchEffect.CloseSearchActivity }
            is ItemClick -> {
                // Analytics gets the playlist id, while navigation below uses the item's own id
                // and type.
                sendSelectContentEvent(action.position, action.searchItem.playlistId)
                setEffect {
                    SearchEffect.NavigateToDetails(
                        action.searchItem.id,
                        action.searchItem.type
                    )
                }
            }

            is OnResume -> sendScreenEvent()
            is ItemLongClick -> {
                // Old menu data is cleared first, so a failed status lookup cannot show the
                // previous item's data. The menu is shown only if the lookup completes, and
                // otherwise the error goes to errorHandler.
                runCoroutine(
                    viewModelScope,
                    block = {
                        resetHardPressMenuData()
                        getHardPressMenuData(action.searchItem)
                        setState {
                            copy(
                                showHardPressMenu = true
                            )
                        }
                    },
                    errorHandler::onError
                )
            }

            is CloseHardPressMenu -> {
                setState { copy(showHardPressMenu = false) }
            }

            is HardPressMenuOptionClicked -> {
                runCoroutine(
                    viewModelScope,
                    {
                        handleHardPressMenuAction(action.actionType)
                    },
                    errorHandler::onError
                )
            }
        }
    }

    override fun setInitialState(): SearchState = SearchState(searchText = "", searchItems = null)

    /**
     * Every option is tracked before it runs. If the action throws, the setState at the end is
     * skipped, so the menu stays open and errorHandler receives the error.
     */
    private suspend fun handleHardPressMenuAction(action: HardPressAvailableActions) {
        trackHardPressEvent(action)
        when (action) {
            HardPressAvailableActions.VIEW_DETAILS -> {
                // Navigation depends on the type stored at long-press time, and any type other
                // than these three does nothing.
                with(uiState.value.hardPressMenuData) {
                    when (collectionItemType) {
                        CollectionItemType.MOVIE -> {
                            setEffect {
                                SearchEffect.NavigateToMovieDetails(
                                    uiState.value.hardPressMenuData.id
                                )
                            }
                        }

                        CollectionItemType.SERIES -> {
                            setEffect {
                                SearchEffect.NavigateToSeriesDetails(
                                    uiState.value.hardPressMenuData.id
                                )
                            }
                        }

                        CollectionItemType.COLLECTION -> {
                            setEffect {
                                SearchEffect.NavigateToCollectionDetails(
                                    uiState.value.hardPressMenuData.id
                                )
                            }
                        }

                        else -> {
                            // Do nothing
                        }
                    }
                }
            }

            HardPressAvailableActions.PLAY_CONTENT,
            HardPressAvailableActions.RESUME_CONTENT -> {
                // Play and resume both send the same auto-play request for the stored playlist id.
                setPlayAction(
                    action = PlayAction.Play(
                        uiState.value.hardPressMenuData.playlistId,
                        playBehaviour = PlayBehaviour.AUTO_PLAY
                    )
                )
            }

            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> {
                // The ApiResult is discarded, so a failed removal is not shown from here.
                removeFromMyList()
            }

            HardPressAvailableActions.ADD_TO_MY_LIST -> {
                addToMyList()
            }

            HardPressAvailableActions.PLAY_TRAILER -> {
                // A trailer plays with PlayAction.Play's default behaviour, not AUTO_PLAY.
                setPlayAction(
                    action = PlayAction.Play(
                        uiState.value.hardPressMenuData.trailerPlayListId
                    )
                )
            }

            // Removing from a row (and undoing it) has no handler on this screen.
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> {}
        }
        setState { copy(showHardPressMenu = false) }
    }

    /**
     * Removal is by queueId, not by content id, and wraps that single id in a list.
     */
    private suspend fun removeFromMyList(): ApiResult<Unit> {
        return removeFromMyList.invoke(
            RemoveFromMyListParams(listOf(uiState.value.hardPressMenuData.queueId))
        )
    }

    private suspend fun addToMyList() {
        // Only SERIES maps to a series entry. MOVIE, COLLECTION and any other type are added as a
        // movie.
        val myListItemType = when (uiState.value.hardPressMenuData.collectionItemType) {
            CollectionItemType.SERIES -> {
                MyListItemType.SERIES
            }

            else -> {
                MyListItemType.MOVIE
            }
        }

        addToMyList.invoke(
            AddMyListParams(
                uiState.value.hardPressMenuData.id,
                myListItemType
            )
        )
    }

    private suspend fun getHardPressMenuData(
        searchItem: SearchItem
    ) {
        // Status is requested for this one playlist. If no entry comes back, firstOrNull passes a
        // null playhead into the menu data.
        val playHead = extractData(getUserStatus(listOf(searchItem.playlistId))).firstOrNull()
        // Inside this block the unqualified names come from the search item, which is why hasUser
        // is read through this@SearchViewModel.
        with(searchItem) {
            setState {
                copy(
                    hardPressMenuData = toHardPressMenuData(
                        id = id,
                        playlistId = playlistId,
                        type = type,
                        hasUser = this@SearchViewModel.hasUser,
                        playhead = playHead,
                        hardPressImage = images.poster.image4By3.medium,
                        title = title
                    )
                )
            }
        }
    }

    private fun resetHardPressMenuData() {
        setState {
            copy(
                hardPressMenuData = HardPressMenuData()
            )
        }
    }

    /**
     * The row-removal actions return before enqueue, so they send no analytics event.
     */
    private fun trackHardPressEvent(action: HardPressAvailableActions) {
        val analyticAction = when (action) {
            HardPressAvailableActions.VIEW_DETAILS -> HardPressAction.VIEW_DETAILS
            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> HardPressAction.REMOVE_FROM_LIST
            HardPressAvailableActions.ADD_TO_MY_LIST -> HardPressAction.ADD_TO_LIST
            HardPressAvailableActions.PLAY_TRAILER -> HardPressAction.PLAY_TRAILER
            HardPressAvailableActions.PLAY_CONTENT,
            HardPressAvailableActions.RESUME_CONTENT -> HardPressAction.PLAY
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> return
        }
        trackEvent.enqueue(
            HardPressEvent(
                action = analyticAction,
                screen = EventScreen.SEARCH,
            )
        )
    }

    /**
     * Replaces the whole paging flow rather than appending to it, so the list restarts from its
     * first page for each new term. From then on the paging load state, not isLoading, shows the skeleton.
     */
    internal fun setSearchItems(items: Flow<PagingData<SearchItem>>) {
        setState {
            copy(searchItems = items, isLoading = false, isSearchEnabled = true)
        }
    }

    init {
        // Session collection starts first, so hasUser can be filled before any long press.
        collectDeviceSession()
        // After the 500 ms debounce, a term of at least 2 characters such as "ab" gets a new
        // pager. The text "a" keeps the current list, and "" restores top searches.
        runCoroutine(
            viewModelScope,
            block = {
                searchFlow
                    .debounce(SEARCH_DEBOUNCE_TIME)
                    .distinctUntilChanged()
                    .collect { search ->
                        // Terms shorter than the minimum (but not empty) keep the current results
                        if (search.length >= MINIMUM_SEARCH_TERM_LENGTH) {
                            setSearchItems(getSearchItemsByTerm(search))
                        } else if (search.isEmpty()) {
                            setSearchItems(getTopSearches())
                        }
                    }
            },
            onError = errorHandler::onError
        )
    }

    /**
     * Each call builds a fresh pager, cached in viewModelScope so that re-collecting it after a
     * configuration change does not reload its pages.
     */
    internal fun getSearchItemsByTerm(term: String): Flow<PagingData<SearchItem>> {
        return searchPagerFlow.buildPagerFlow(SearchPagerFlow.Params(term)).cachedIn(viewModelScope)
    }

    private fun getTopSearchesCollectionItems(): Flow<PagingData<SearchItem>> =
        topSearchesPagerFlow.buildPagerFlow(TopSearchesPagerFlow.Params())
            .cachedIn(viewModelScope)

    /**
     * Always returns the one lazily built flow, so repeated clears reuse the cached top-search
     * pages.
     */
    internal fun getTopSearches(): Flow<PagingData<SearchItem>> {
        return topSearches
    }

    /**
     * The selection name is the text in state at click time, which can differ from the debounced
     * term that produced the list.
     */
    private fun sendSelectContentEvent(position: Int, playlistId: String) {
        val event = SelectContentEvent.Builder()
            .selectionName(uiState.value.searchText)
            .selectionPosition(position)
            .selectionType(SelectionType.SEARCH)
            .screen(EventScreen.SEARCH)
            .resourceId(playlistId)
            .build()
        trackEvent.enqueue(event)
    }

    override fun sendScreenEvent() {
        trackEvent.enqueue(
            ViewInterfaceEvent(EventScreen.SEARCH)
        )
    }

    /**
     * Each new session overwrites hasUser, and collectLatest drops work for a stale session.
     */
    private fun collectDeviceSession() {
        runCoroutine(viewModelScope, {
            getSession.deviceSessionFlow.collectLatest { session ->
                hasUser = session.hasUser
            }
        }, errorHandler::onError)
    }

    companion object {
        /**
         * Applies to both search pipelines; the init collector also lets the empty string through.
         */
        private const val MINIMUM_SEARCH_TERM_LENGTH = 2
        /**
         * Milliseconds, as read by Flow.debounce.
         */
        private const val SEARCH_DEBOUNCE_TIME = 500L
    }
}
