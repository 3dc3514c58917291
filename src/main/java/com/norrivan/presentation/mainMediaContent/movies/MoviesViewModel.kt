/*
 * Turns movies-screen UI actions into state updates, navigation effects, play actions and
 * analytics events. On resume it re-reads the session and reloads the page's collections when the
 * user flag changed, a session emission arrived, or isLoading is set. Each collection then gets
 * its own cached paging flow, stored in state by short name. Playlist ids for progress rows are
 * remembered per collection in playheadsMap so their playheads can be fetched again on every
 * resume. A long press loads hard-press menu data into state in the background, and the chosen
 * menu option later reads that same state. A network collector started in init reloads collections
 * when connectivity returns after an empty or failed load.
 */
package com.norrivan.presentation.mainMediaContent.movies

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.ApiResult
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.HardPressCTA
import com.norrivan.domain.analytics.events.HardPressCTAClickEvent
import com.norrivan.domain.analytics.events.HardPressCTAType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.CollectionItemAction
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.AddToMyList
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserStatus
import com.norrivan.domain.useCase.MyListItemType
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListParams
import com.norrivan.domain.useCase.pages.GetMoviesPage
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.hardPress.toHardPressMenuData
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesAction
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesEffect
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesState
import com.norrivan.presentation.mainMediaContent.paging.MainMediaCollectionPagerFlow
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

/**
 * playFlow, environmentDataStore, getSession and errorHandler are also handed to
 * BasePlayViewModel, which the setPlayAction calls below rely on.
 */
class MoviesViewModel(
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val getMoviesPage: GetMoviesPage,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val mainMediaCollectionPagerFlow: MainMediaCollectionPagerFlow,
    private val getUserStatus: GetUserStatus,
    private val addToMyList: AddToMyList,
    private val removeFromMyList: RemoveFromMyList,
    private val networkStatusTracker: NetworkStatusTracker,
    private val getDownloads: GetDownloads,
    private val errorHandler: ErrorHandler
) :
    BasePlayViewModel<MoviesAction, MoviesState, MoviesEffect>(playFlow, getSession, environmentDataStore, errorHandler) {

    /**
     * Last hasUser value read from the session in refreshData; it starts false, so the first
     * refresh for a signed-in user counts as a change and triggers a load.
     */
    private var hasUser = false
    /**
     * Set to true by every deviceSessionFlow emission and cleared only when refreshData reloads,
     * so a session change seen while the screen is away forces one reload on the next resume.
     */
    var hasUserStatusChanged = false
    /**
     * Maps a collection short name to the playlist ids whose playheads were last requested for it;
     * getPlayheads reads from it and refreshPlayheads walks its keys.
     */
    private val playheadsMap = mutableMapOf<String, List<String>>()

    /**
     * Both collectors start at construction, so the network collector can call
     * getMoviesCollections before any OnResume if the status is AVAILABLE and no collections are
     * loaded yet.
     */
    init {
        startCollectingUserStatus()
        getNetworkStatus()
    }

    override fun setInitialState(): MoviesState =
        MoviesState()

    override fun handleViewAction(action: MoviesAction) {
        when (action) {
            is MoviesAction.ItemClicked -> {
                handleOnItemClicked(
                    action.item,
                    action.index,
                    action.shortName,
                    action.displayType
                )
            }

            is MoviesAction.OnResume -> {
                checkIfDownloadsExist()
                sendScreenEvent()
                refreshData()
                setState { copy(isLoading = true) }

                // Fetches playheads again for every remembered progress collection, so progress
                // shown after resume reflects playback that happened while the screen was paused.
                runCoroutine(
                    viewModelScope,
                    block = {
                        refreshPlayheads()
                    },
                    onError = errorHandler::onError
                )
            }

            is MoviesAction.OnPause -> {
                setState { copy(isLoading = false) }
            }

            is MoviesAction.OnDestroy -> {
                // refreshData sets this back to false before it reloads collections.
                setState { copy(wasInitialized = true) }
            }

            is MoviesAction.ItemLongClicked -> {
                // The stale data is cleared first so the menu shown next does not display the
                // previously pressed item while the new data is being fetched.
                resetHardPressMenuData()
                setState { copy(showHardPressMenu = true) }
                getHardPressMenuData(action.item, action.index)
            }

            is MoviesAction.CloseHardPressMenu -> {
                setState { copy(showHardPressMenu = false) }
            }

            is MoviesAction.HardPressMenuOptionClicked -> {
                runCoroutine(viewModelScope,
                    block = {
                        handleHardPressMenuAction(action.actionType)
                    },
                    onError = errorHandler::onError)
            }

            is MoviesAction.ProgressItemsLoaded -> {
                runCoroutine(
                    viewModelScope,
                    block = {
                        getPlayheadsForProgressCollection(action.shortName, action.playlistIds)
                    },
                    onError = errorHandler::onError
                )
            }

            is MoviesAction.MsoClicked -> {
                // An empty URL is ignored, so no browser effect is emitted.
                if (action.msoUrl.isNotEmpty()) {
                    setEffect { MoviesEffect.NavigateToBrowser(action.msoUrl) }
                }
            }

            is MoviesAction.SettingsClicked -> {
                setEffect { MoviesEffect.NavigateToSettings }
            }
        }
    }

    /**
     * The event is tracked before acting, and every branch reads the item from
     * uiState.hardPressMenuData filled by getHardPressMenuData, so the menu data must be loaded
     * first. The menu is closed only after the action returns without throwing.
     */
    private suspend fun handleHardPressMenuAction(action: HardPressAvailableActions) {
        trackHardPressEvent(action)
        when (action) {
            HardPressAvailableActions.VIEW_DETAILS -> {
                // Item types other than movie, series and collection produce no navigation, but
                // the menu still closes.
                when (uiState.value.hardPressMenuData.collectionItemType) {
                    CollectionItemType.MOVIE -> setEffect {
                        MoviesEffect.NavigateToMovieDetails(uiState.value.hardPressMenuData.id)
                    }

                    CollectionItemType.SERIES -> setEffect {
                        MoviesEffect.NavigateToSeriesDetails(uiState.value.hardPressMenuData.id)
                    }

                    CollectionItemType.COLLECTION -> setEffect {
                        MoviesEffect.NavigateToCollectionDetails(uiState.value.hardPressMenuData.id)
                    }

                    else -> {}
                }
            }

            HardPressAvailableActions.ADD_TO_MY_LIST -> {
                addToMyList()
            }

            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> {
                // The result is passed through extractData only for its failure handling; the
                // returned Unit is not used.
                removeFromMyList().extractData()
            }

            HardPressAvailableActions.PLAY_TRAILER -> {
                setPlayAction(
                    PlayAction.Play(
                        playlistId = uiState.value.hardPressMenuData.trailerPlayListId
                    )
                )
            }

            // Play and resume behave identically here: both use the content playlistId with
            // AUTO_PLAY, whereas the trailer branch above uses trailerPlayListId with the default
            // behaviour.
            HardPressAvailableActions.RESUME_CONTENT,
            HardPressAvailableActions.PLAY_CONTENT -> {
                setPlayAction(
                    PlayAction.Play(
                        playlistId = uiState.value.hardPressMenuData.playlistId,
                        playBehaviour = PlayBehaviour.AUTO_PLAY
                    )
                )
            }

            // Removing from a row (and undoing it) has no handler on this screen.
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> {}
        }
        setState {
            copy(showHardPressMenu = false)
        }
    }

    private fun resetHardPressMenuData() {
        setState {
            copy(hardPressMenuData = HardPressMenuData())
        }
    }

    /**
     * This zero-argument overload invokes the injected RemoveFromMyList use case, which shares its
     * name, with a single-element list holding the item's queueId.
     */
    private suspend fun removeFromMyList(): ApiResult<Unit> =
        removeFromMyList(
            RemoveFromMyListParams(myListItemsId = listOf(uiState.value.hardPressMenuData.queueId))
        )

    private suspend fun addToMyList() {
        // Every type other than SERIES, collections included, is sent as MOVIE.
        val myListItemType = when (uiState.value.hardPressMenuData.collectionItemType) {
            CollectionItemType.SERIES -> {
                MyListItemType.SERIES
            }

            else -> {
                MyListItemType.MOVIE
            }
        }

        addToMyList(
            params = AddMyListParams(
                id = uiState.value.hardPressMenuData.id,
                type = myListItemType
            )
        ).extractData()
    }

    /**
     * Asks getUserStatus for this one playlist and takes the first playhead, or null if none, then
     * combines it with the cached hasUser flag to decide which options the menu offers.
     */
    private fun getHardPressMenuData(item: MediaContentCollectionItem, itemPosition: Int) {
        runCoroutine(
            viewModelScope,
            block = {
                val playhead = getUserStatus(listOf(item.playlistId)).extractData().firstOrNull()
                val hardPressMenuData = toHardPressMenuData(
                    item.id,
                    item.playlistId,
                    item.type,
                    hasUser = hasUser,
                    playhead = playhead,
                    collectionShortName = item.collectionShortname,
                    itemPosition = itemPosition,
                    hardPressImage = item.images.poster.image4By3.medium,
                    title = item.title
                )
                setState {
                    copy(hardPressMenuData = hardPressMenuData)
                }
            },
            onError = errorHandler::onError
        )
    }

    /**
     * The select-content event is always sent first. PLAY on a movie or series opens its details
     * with playOnInit, PLAY on a video starts playback directly, and any other action just opens
     * details. For example, a VIDEO item without PLAY falls through every branch and nothing
     * happens.
     */
    private fun handleOnItemClicked(
        item: MediaContentCollectionItem,
        position: Int,
        collectionShortName: String,
        displayType: String
    ) {
        sendSelectContentEvent(item, position, collectionShortName, displayType)

        if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.MOVIE) {
            setEffect {
                MoviesEffect.NavigateToMovieDetails(
                    id = item.id,
                    playlistId = item.playlistId,
                    playOnInit = true
                )
            }
        } else if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.SERIES) {
            setEffect {
                MoviesEffect.NavigateToSeriesDetails(
                    id = item.id,
                    playlistId = item.playlistId,
                    playOnInit = true
                )
            }
        } else if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.VIDEO) {
            setPlayAction(
                PlayAction.Play(
                    playlistId = item.playlistId
                )
            )
        } else {
            if (item.type == CollectionItemType.MOVIE) {
                setEffect { MoviesEffect.NavigateToMovieDetails(id = item.id) }
            } else if (item.type == CollectionItemType.SERIES) {
                setEffect { MoviesEffect.NavigateToSeriesDetails(id = item.id) }
            } else if (item.type == CollectionItemType.COLLECTION) {
                setEffect { MoviesEffect.NavigateToCollectionDetails(id = item.id) }
            }
        }
    }

    /**
     * On success it clears hasLoadFailed and builds a pager for each collection. On failure it
     * sets hasLoadFailed, which the network collector uses to retry once connectivity is
     * AVAILABLE.
     */
    internal fun getMoviesCollections() {
        runCoroutine(
            viewModelScope,
            block = {
                getMoviesPage(Unit).extractData().also { collections ->
                    setState {
                        copy(moviesCollections = collections, hasLoadFailed = false)
                    }
                    // One paging flow is built per returned collection, so an empty page list
                    // leaves moviesCollectionItems and isLoading unchanged.
                    collections.forEach { collection ->
                        getCollectionItems(collection.shortName)
                    }
                }
            },
            onError = { error ->
                setState { copy(hasLoadFailed = true) }
                errorHandler.onError(error)
            }
        )
    }

    /**
     * cachedIn ties the paged data to viewModelScope, so later collectors reuse loaded pages
     * instead of reloading them. The map is copied before the put so state receives a new
     * instance. A repeated identifier replaces its earlier flow.
     */
    private fun getCollectionItems(identifier: String) {
        val pagerFlow = mainMediaCollectionPagerFlow.buildPagerFlow(
            MainMediaCollectionPagerFlow.Params(identifier = identifier)
        )
        val flow = pagerFlow.cachedIn(viewModelScope)
        setState {
            copy(
                moviesCollectionItems = moviesCollectionItems.toMutableMap()
                    .apply { put(identifier, flow) },
                isLoading = false
            )
        }
    }

    private suspend fun getPlayheadsForProgressCollection(
        shortName: String,
        playlistIds: List<String>
    ) {
        // Skip the request when playheads for all of these items were already requested
        if (playheadsMap[shortName]?.containsAll(playlistIds) != true) {
            // The stored list is replaced, not merged. For example, with [a, b, c] stored, a
            // request for [a, b] is skipped, while [a, d] stores [a, d] and fetches both.
            playheadsMap[shortName] = playlistIds
            getPlayheads(shortName)
        }
    }

    /**
     * Does nothing for a short name with no entry; otherwise it fetches statuses for the stored
     * ids and replaces that collection's entry in the playheads state map.
     */
    private suspend fun getPlayheads(shortName: String) {
        playheadsMap[shortName]?.let { playlistIds ->
            val playheadList = getUserStatus(playlistIds).extractData()
            setState {
                copy(
                    playheads = playheads.toMutableMap().apply {
                        put(shortName, playheadList)
                    }
                )
            }
        }
    }

    private suspend fun refreshPlayheads() {
        // Iterates over a copy of the keys, so entries added while a fetch is suspended are not
        // visited in this pass.
        playheadsMap.keys.toList().forEach { shortName ->
            getPlayheads(shortName)
        }
    }

    /**
     * Reloads only when the session's hasUser differs from the cached value, a session emission
     * was flagged, or isLoading is true. It updates the cache and clears the flag before starting
     * the reload.
     */
    private fun refreshData() {
        runCoroutine(
            viewModelScope,
            block = {
                getSession(Unit).extractData().hasUser.let { newUserState ->
                    if (hasUser != newUserState || hasUserStatusChanged || uiState.value.isLoading) {
                        hasUser = newUserState
                        hasUserStatusChanged = false
                        setState {
                            copy(wasInitialized = false)
                        }
                        getMoviesCollections()
                    }
                }
            }, onError = { error ->
                errorHandler.onError(error)
            }
        )
    }

    private fun startCollectingUserStatus() {
        runCoroutine(
            viewModelScope,
            block = {
                getSession.deviceSessionFlow.collectLatest {
                    // The emitted value is ignored; only the fact that the session changed is
                    // recorded.
                    hasUserStatusChanged = true
                }
            },
            onError = errorHandler::onError
        )
    }

    private fun getNetworkStatus() {
        runCoroutine(
            viewModelScope,
            block = {
                networkStatusTracker.networkStatus.collectLatest { status ->
                    setState {
                        copy(networkStatus = status)
                    }
                    // Retries the load only when the network is AVAILABLE and either nothing is
                    // loaded yet or the last load failed, so routine reconnects do not reload a
                    // page that is already working.
                    if (status == NetworkStatus.AVAILABLE
                        && (uiState.value.moviesCollections.isEmpty() || uiState.value.hasLoadFailed)
                    ) {
                        getMoviesCollections()
                    }
                    if (status == NetworkStatus.UNAVAILABLE) {
                        // Going offline triggers a downloads check, letting state flag a redirect
                        // to downloads.
                        checkIfDownloadsExist()
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    /**
     * Reads only the first emission of the downloads flow; a null or empty result sets
     * shouldRedirectToDownloads to false.
     */
    internal fun checkIfDownloadsExist() {
        runCoroutine(
            viewModelScope,
            block = {
                val downloads = getDownloads(Unit).firstOrNull()
                setState { copy(shouldRedirectToDownloads = !downloads.isNullOrEmpty()) }
            },
            onError = errorHandler::onError
        )
    }

    private fun trackHardPressEvent(
        hardPressAvailableAction: HardPressAvailableActions
    ) {
        // Each menu action maps to an analytics CTA and type pair. The row actions return early,
        // so no event is enqueued for them.
        val (hardPressMenuCTA, hardPressMenuCTAType) = when (hardPressAvailableAction) {
            HardPressAvailableActions.VIEW_DETAILS -> Pair(
                HardPressCTA.VIEW_DETAILS,
                HardPressCTAType.VIEW_DETAILS
            )

            HardPressAvailableActions.PLAY_CONTENT -> Pair(
                HardPressCTA.PLAY,
                HardPressCTAType.PLAY
            )

            HardPressAvailableActions.RESUME_CONTENT -> Pair(
                HardPressCTA.RESUME,
                HardPressCTAType.RESUME
            )

            HardPressAvailableActions.ADD_TO_MY_LIST -> Pair(
                HardPressCTA.ADD_TO_LIST,
                HardPressCTAType.ADD_TO_MY_LIST
            )

            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> Pair(
                HardPressCTA.REMOVE_FROM_LIST,
                HardPressCTAType.REMOVE_FROM_MY_LIST
            )

            HardPressAvailableActions.PLAY_TRAILER -> Pair(
                HardPressCTA.PLAY_TRAILER,
                HardPressCTAType.WATCH_TRAILER
            )

            // No tracked CTA exists for the row actions, so nothing is sent for them.
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> return
        }

        // A missing collectionShortName is sent as an empty string and a missing itemPosition as
        // 0.
        val hardPressMenuData = uiState.value.hardPressMenuData
        trackEvent.enqueue(
            HardPressCTAClickEvent(
                resourceId = hardPressMenuData.playlistId,
                selectionName = hardPressMenuData.collectionShortName ?: "",
                selectionPosition = hardPressMenuData.itemPosition ?: 0,
                cta = hardPressMenuCTA,
                type = hardPressMenuCTAType
            )
        )
    }

    private fun sendScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(screen = EventScreen.MOVIES))
    }

    private fun sendSelectContentEvent(
        item: MediaContentCollectionItem,
        position: Int,
        collectionShortName: String,
        displayType: String
    ) {
        // The position and display type are passed through unchanged from the click action, and
        // the selection type is always COLLECTION on this screen.
        val event = SelectContentEvent.Builder()
            .selectionName(collectionShortName)
            .selectionPosition(position)
            .selectionType(SelectionType.COLLECTION)
            .displayType(displayType)
            .screen(EventScreen.MOVIES)
            .resourceId(item.playlistId)

        trackEvent.enqueue(event.build())
    }
}
