/*
 * Runs a series browsing screen: it loads the page's collections, builds a cached paging flow for
 * each one, fetches playheads for progress rows, and turns taps and long presses into navigation
 * effects, play actions, my-list changes and analytics events. Screen data goes through setState
 * into SeriesState, while one-shot navigation goes out through setEffect. Construction starts two
 * collectors. Session emissions mark the user status as changed. Network updates reload the page
 * when the network is available and nothing has loaded or the last load failed, and check for
 * downloads when it is unavailable. Each resume reloads collections only when something warrants
 * it, then refreshes the playheads of every known progress row.
 */
package com.norrivan.presentation.mainMediaContent.series

import androidx.annotation.VisibleForTesting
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
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.pages.SeriesPageCollection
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
import com.norrivan.domain.useCase.pages.GetSeriesPage
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.hardPress.toHardPressMenuData
import com.norrivan.presentation.mainMediaContent.paging.MainMediaCollectionPagerFlow
import com.norrivan.presentation.mainMediaContent.series.SeriesContract.SeriesAction
import com.norrivan.presentation.mainMediaContent.series.SeriesContract.SeriesEffect
import com.norrivan.presentation.mainMediaContent.series.SeriesContract.SeriesState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

@Suppress("TooManyFunctions")
class SeriesViewModel(
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val getSeriesPage: GetSeriesPage,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val mainMediaCollectionPagerFlow: MainMediaCollectionPagerFlow,
    private val getUserStatus: GetUserStatus,
    private val addToMyList: AddToMyList,
    private val removeFromMyList: RemoveFromMyList,
    private val networkStatusTracker: NetworkStatusTracker,
    private val getDownloads: GetDownloads,
    private val errorHandler: ErrorHandler
) : BasePlayViewModel<SeriesAction, SeriesState, SeriesEffect>(
    playFlow,
    getSession,
    environmentDataStore,
    errorHandler
) {
    /**
     * Last session user flag that refreshData has applied; refreshData compares against it to
     * detect a sign-in or sign-out, and the hard-press menu data is built from it.
     */
    private var hasUser: Boolean = false
    /**
     * Maps a collection short name to the playlist ids last requested for its progress row; the
     * fetched playheads themselves live in uiState.playheads under the same key.
     */
    private val playheadsMap: MutableMap<String, List<String>> = mutableMapOf()

    /**
     * a flag to keep track if session user status has been changed from the last [refreshData] call
     */
    @VisibleForTesting
    internal var hasUserStatusChanged: Boolean = false

    /**
     * Both collectors start at construction, before any action arrives, so network and session
     * changes seen before the first resume are still acted on.
     */
    init {
        startCollectingUserStatus()
        getNetworkStatus()
    }

    override fun setInitialState(): SeriesState = SeriesState()

    override fun handleViewAction(action: SeriesAction) {
        when (action) {
            is SeriesAction.ItemClicked -> {
                handleOnItemClicked(
                    action.item,
                    action.index,
                    action.shortName,
                    action.displayType
                )
            }
            is SeriesAction.OnResume -> {
                // Resume sends the screen event, may reload the collections, and refetches
                // playheads for every row recorded so far; each coroutine reports its own errors
                // through errorHandler.
                checkIfDownloadsExist()
                sendScreenEvent()
                refreshData()
                setState { copy(isScreenInForeground = true) }
                viewModelScope.runCoroutine({ refreshPlayheads() }, errorHandler::onError)
            }
            is SeriesAction.OnPause -> {
                setState { copy(isScreenInForeground = false) }
            }
            is SeriesAction.OnDestroy -> {
                // Setting isLoading here makes the next refreshData reload the collections even
                // when the user has not changed.
                setState { copy(isLoading = true) }
            }
            is SeriesAction.ItemLongClicked -> {
                // The previous item's data is cleared before the new lookup starts, so the menu
                // that opens at once never shows stale content while the playhead request is
                // running.
                resetHardPressMenuData()
                setState { copy(showHardPressMenu = true) }
                getHardPressMenuData(
                    item = action.item,
                    itemPosition = action.index
                )
            }
            is SeriesAction.CloseHardPressMenu -> {
                setState { copy(showHardPressMenu = false) }
            }
            is SeriesAction.HardPressMenuOptionClicked -> {
                // Runs in a coroutine because the my-list calls suspend; any failure goes to
                // errorHandler.onError instead of the closing setState at the end of the handler.
                viewModelScope.runCoroutine({ handleHardPressMenuAction(action.actionType) }, errorHandler::onError)
            }
            is SeriesAction.ProgressItemsLoaded -> {
                viewModelScope.runCoroutine({
                    // The fetch is skipped when this row's recorded ids already cover the new
                    // list; see getPlayheadsForProgressCollection.
                    getPlayheadsForProgressCollection(action.shortName, action.playlistIds)
                }, errorHandler::onError)
            }
            is SeriesAction.MsoClicked -> {
                setEffect { SeriesEffect.NavigateToBrowser(action.msoUrl) }
            }
            SeriesAction.SettingsClicked -> {
                setEffect { SeriesEffect.NavigateToSettings }
            }
        }
    }

    /**
     * The analytics event is queued before the action runs, so it is sent even when the action
     * later fails.
     */
    private suspend fun handleHardPressMenuAction(action: HardPressAvailableActions) {
        trackHardPressEvent(action)
        when (action) {
            HardPressAvailableActions.VIEW_DETAILS -> {
                // Navigation depends on the type stored when the menu was built; any other type
                // closes the menu without navigating.
                when (uiState.value.hardPressMenuData.collectionItemType) {
                    CollectionItemType.MOVIE -> setEffect {
                        SeriesEffect.NavigateToMovieDetails(
                            id = uiState.value.hardPressMenuData.id
                        )
                    }
                    CollectionItemType.SERIES -> setEffect {
                        SeriesEffect.NavigateToSeriesDetails(
                            id = uiState.value.hardPressMenuData.id
                        )
                    }
                    CollectionItemType.COLLECTION -> setEffect {
                        SeriesEffect.NavigateToCollectionDetails(
                            id = uiState.value.hardPressMenuData.id
                        )
                    }
                    else -> {}
                }
            }
            HardPressAvailableActions.PLAY_CONTENT,
            HardPressAvailableActions.RESUME_CONTENT -> {
                // Play and resume share one request; AUTO_PLAY is passed here, while a plain item
                // tap on a video uses the Play default.
                setPlayAction(
                    PlayContract.PlayAction.Play(
                        playlistId = uiState.value.hardPressMenuData.playlistId,
                        playBehaviour = PlayBehaviour.AUTO_PLAY
                    )
                )
            }
            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> {
                removeFromMyList().extractData()
            }
            HardPressAvailableActions.ADD_TO_MY_LIST -> {
                addToMyList()
            }
            HardPressAvailableActions.PLAY_TRAILER -> {
                setPlayAction(
                    PlayContract.PlayAction.Play(
                        playlistId = uiState.value.hardPressMenuData.trailerPlayListId
                    )
                )
            }
            // Removing from a row (and undoing it) has no handler on this screen.
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> {}
        }
        // Runs after every menu action that returned, including no-op ones; a failure goes to the
        // error handler and the menu stays shown.
        setState { copy(showHardPressMenu = false) }
    }

    private fun resetHardPressMenuData() {
        setState {
            copy(hardPressMenuData = HardPressMenuData())
        }
    }

    /**
     * Removes the single queue id held in the current menu data, wrapped in a one-element list.
     */
    private suspend fun removeFromMyList(): ApiResult<Unit> {
        return removeFromMyList.invoke(
            RemoveFromMyListParams(
                listOf(uiState.value.hardPressMenuData.queueId)
            )
        )
    }

    private suspend fun addToMyList() {
        // Only SERIES maps to a series entry; every other type, including COLLECTION and VIDEO, is
        // added as a movie.
        val type = when (uiState.value.hardPressMenuData.collectionItemType) {
            CollectionItemType.SERIES -> MyListItemType.SERIES
            else -> MyListItemType.MOVIE
        }
        addToMyList.invoke(
            AddMyListParams(
                id = uiState.value.hardPressMenuData.id,
                type = type
            )
        ).extractData()
    }

    private fun getHardPressMenuData(item: MediaContentCollectionItem, itemPosition: Int) {
        viewModelScope.runCoroutine({
            // Asks for the status of one playlist id and keeps the first result; an empty result
            // gives a null playhead.
            val playhead: Playhead? = getUserStatus(listOf(item.playlistId)).extractData()
                .firstOrNull()
            // Built in the coroutine after the lookup, so the menu data fills in only once the
            // status call returns.
            val hardPressMenuData = toHardPressMenuData(
                id = item.id,
                playlistId = item.playlistId,
                type = item.type,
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
        }, errorHandler::onError)
    }

    /**
     * Sends the selection event first, then picks one navigation. A PLAY action is checked before
     * the type: a MOVIE with action PLAY opens movie details with playOnInit true, while a MOVIE
     * with any other action opens plain details. A VIDEO plays directly only with the PLAY action;
     * a VIDEO without it matches no branch and only the event is sent.
     */
    private fun handleOnItemClicked(
        item: MediaContentCollectionItem,
        position: Int,
        collectionShortName: String?,
        displayType: String?
    ) {
        sendSelectContentEvent(item, position, collectionShortName, displayType)

        if (item.action == CollectionItemAction.PLAY.value &&
            item.type == CollectionItemType.MOVIE
        ) {
            setEffect {
                SeriesEffect.NavigateToMovieDetails(
                    id = item.id,
                    playlistId = item.playlistId,
                    playOnInit = true
                )
            }
            return
        } else if (item.action == CollectionItemAction.PLAY.value &&
            item.type == CollectionItemType.SERIES
        ) {
            setEffect {
                SeriesEffect.NavigateToSeriesDetails(
                    id = item.id,
                    playlistId = item.playlistId,
                    playOnInit = true
                )
            }
            return
        } else if (item.action == CollectionItemAction.PLAY.value &&
            item.type == CollectionItemType.VIDEO
        ) {
            setPlayAction(PlayContract.PlayAction.Play(playlistId = item.playlistId))
            return
        } else if (item.type == CollectionItemType.MOVIE) {
            setEffect {
                SeriesEffect.NavigateToMovieDetails(
                    id = item.id
                )
            }
            return
        } else if (item.type == CollectionItemType.SERIES) {
            setEffect {
                SeriesEffect.NavigateToSeriesDetails(
                    id = item.id
                )
            }
            return
        }else if (item.type == CollectionItemType.COLLECTION) {
            setEffect {
                SeriesEffect.NavigateToCollectionDetails(
                    id = item.id)
            }
        }
    }

    @VisibleForTesting
    internal fun getSeriesCollections() {
        viewModelScope.runCoroutine({
            // Fetches the page's collection list and stores it first, so the screen has the
            // collection headers before any item flow exists.
            val response = getSeriesPage(Unit).extractData()
            setState {
                copy(
                    seriesCollections = response
                )
            }

            // Each collection gets its own pager keyed by its short name.
            response.forEach { seriesPageCollection: SeriesPageCollection ->
                getCollectionItems(seriesPageCollection.shortName)
            }
        }, {
            // The failure flag lets the network collector retry the load the next time the network
            // reports AVAILABLE.
            setState {
                copy(
                    hasLoadFailed = true
                )
            }
            errorHandler.onError(it)
        })
    }

    private fun getCollectionItems(identifier: String) {
        // cachedIn keeps loaded pages in viewModelScope, so collectors of this flow share the
        // loaded pages instead of each starting its own load.
        val pageFlow = mainMediaCollectionPagerFlow.buildPagerFlow(
            pagerFlowParams = MainMediaCollectionPagerFlow.Params(
                identifier = identifier
            )
        ).cachedIn(viewModelScope)

        // Copying the current map keeps the other collections' flows; a repeated identifier
        // replaces that collection's previous flow. isLoading is cleared as soon as any one
        // collection has a flow.
        val pageFlowMap = uiState.value.seriesCollectionItems.toMutableMap()
        pageFlowMap[identifier] = pageFlow
        setState {
            copy(
                seriesCollectionItems = pageFlowMap,
                isLoading = false
            )
        }
    }

    private suspend fun getPlayheadsForProgressCollection(
        shortName: String,
        playlistIds: List<String>
    ) {
        // Example: recorded ids [a, b, c] and new ids [a, b] means no fetch; new ids [a, d]
        // replace the record with [a, d] and fetch again. A row seen for the first time always
        // fetches.
        val oldIds = playheadsMap[shortName]
        if (oldIds != null && oldIds.containsAll(playlistIds)) {
            return
        }
        playheadsMap[shortName] = playlistIds
        getPlayheads(shortName)
    }

    private suspend fun getPlayheads(
        shortName: String
    ) {
        // Rows with no recorded ids are skipped without a request.
        val ids = playheadsMap[shortName] ?: return
        val playhead: List<Playhead> = getUserStatus(ids).extractData()

        // This local copy of the state map shadows the field of the same name; only this row's
        // entry is replaced and the rest are kept.
        val playheadsMap = uiState.value.playheads.toMutableMap()
        playheadsMap[shortName] = playhead
        setState {
            copy(playheads = playheadsMap)
        }
    }

    private suspend fun refreshPlayheads() {
        // The keys are copied before looping, and rows are fetched one after another. An error
        // ends the loop and leaves the later rows unrefreshed.
        val shortNames = playheadsMap.keys.toList()
        for (shortName in shortNames) {
            getPlayheads(shortName)
        }
    }

    private fun refreshData() {
        viewModelScope.runCoroutine({
            val user = getSession(Unit).extractData()
            // Reloads when the session's user flag differs from the last applied value, when the
            // session flow has emitted since the last reload, or while the state still reports
            // loading (first start or after OnDestroy). Example: a user signs in while the screen
            // is paused, so the next resume sees hasUser go from false to true and reloads.
            if (this.hasUser != user.hasUser ||
                hasUserStatusChanged ||
                uiState.value.isLoading
            ) {
                this.hasUser = user.hasUser
                hasUserStatusChanged = false
                // Loading is cleared before the reload starts; getSeriesCollections runs in its
                // own coroutine, so this block does not wait for it.
                setState { copy(isLoading = false) }
                getSeriesCollections()
            }
        }, errorHandler::onError)
    }

    private fun startCollectingUserStatus() {
        viewModelScope.runCoroutine({
            // Every emission only raises the flag; the reload itself happens on the next resume
            // through refreshData.
            getSession.deviceSessionFlow.collectLatest {
                hasUserStatusChanged = true
            }
        }, errorHandler::onError)
    }

    private fun getNetworkStatus() {
        viewModelScope.runCoroutine({
            networkStatusTracker.networkStatus
                .collectLatest { networkStatus ->
                    setState {
                        copy(networkStatus = networkStatus)
                    }

                    // Retries on regaining connectivity only when the page list is still empty or
                    // the last load failed, so a page that loaded fine is not fetched again.
                    if (networkStatus == NetworkStatus.AVAILABLE &&
                        (uiState.value.seriesCollections.isEmpty() ||
                            uiState.value.hasLoadFailed)
                    ) {
                        getSeriesCollections()
                    }

                    // Without a connection the screen checks whether it should send the user to
                    // downloads.
                    if (networkStatus == NetworkStatus.UNAVAILABLE) {
                        checkIfDownloadsExist()
                    }
                }
        }, errorHandler::onError)
    }

    @VisibleForTesting
    internal fun checkIfDownloadsExist() {
        viewModelScope.runCoroutine({
            // Reads only the first emission of the downloads flow; no emission or an empty list
            // gives false.
            val response = getDownloads(Unit).firstOrNull()
            setState { copy(shouldRedirectToDownloads = response?.isNotEmpty() ?: false) }
        }, errorHandler::onError)
    }

    private fun trackHardPressEvent(action: HardPressAvailableActions) {
        // Each menu action maps to a CTA and a CTA type for the click event.
        val (cta, type) = when (action) {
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
            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> Pair(
                HardPressCTA.REMOVE_FROM_LIST,
                HardPressCTAType.REMOVE_FROM_MY_LIST
            )
            HardPressAvailableActions.ADD_TO_MY_LIST -> Pair(
                HardPressCTA.ADD_TO_LIST,
                HardPressCTAType.ADD_TO_MY_LIST
            )
            HardPressAvailableActions.PLAY_TRAILER -> Pair(
                HardPressCTA.PLAY_TRAILER,
                HardPressCTAType.WATCH_TRAILER
            )
            // No tracked CTA exists for the row actions, so nothing is sent for them.
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> return
        }

        // The event reads the current menu data. A missing short name is sent as empty and a
        // missing position as 0.
        trackEvent.enqueue(
            event = HardPressCTAClickEvent(
                resourceId = uiState.value.hardPressMenuData.playlistId,
                selectionName = uiState.value.hardPressMenuData.collectionShortName.orEmpty(),
                selectionPosition = uiState.value.hardPressMenuData.itemPosition ?: 0,
                cta = cta,
                type = type
            )
        )
    }

    private fun sendScreenEvent() {
        trackEvent.enqueue(
            event = ViewInterfaceEvent(screen = EventScreen.SERIES)
        )
    }

    private fun sendSelectContentEvent(
        item: MediaContentCollectionItem,
        position: Int,
        collectionShortName: String?,
        displayType: String?
    ) {
        // Every item tap is recorded as a COLLECTION selection on the series screen, keyed by the
        // item's playlist id rather than its content id.
        val builder = SelectContentEvent.Builder()
            .selectionName(collectionShortName.orEmpty())
            .selectionPosition(position)
            .selectionType(SelectionType.COLLECTION)
            .displayType(displayType)
            .screen(EventScreen.SERIES)
            .resourceId(item.playlistId)

        trackEvent.enqueue(builder.build())
    }
}
