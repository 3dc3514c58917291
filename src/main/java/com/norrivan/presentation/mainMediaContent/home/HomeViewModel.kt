/*
 * Drives the home screen's state, one-shot navigation effects and analytics from the screen's
 * actions. Actions enter through handleViewAction, which either emits a navigation effect, asks
 * the play base class to start playback, or launches coroutine work in viewModelScope that calls
 * use cases and writes the results back with setState. The home collection list is a cached paging
 * flow that is rebuilt only when user presence changes or loading is still pending. Playheads, the
 * long-press menu and the AI button each keep their own state. Fields such as hasUser,
 * playheadsMap and the expansion job are shared between the resume, pause and long-press paths.
 */
package com.norrivan.presentation.mainMediaContent.home

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.dataStore.PopcornAiDataStore
import com.norrivan.domain.ApiResult
import com.norrivan.domain.extractData
import com.norrivan.domain.isNetworkError
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.HardPressCTA
import com.norrivan.domain.analytics.events.HardPressCTAClickEvent
import com.norrivan.domain.analytics.events.HardPressCTAType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.analytics.events.WidgetClickEvent
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.CollectionItemAction
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.domain.model.WidgetItem
import com.norrivan.domain.model.WidgetTemplateType
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.AddToMyList
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.GetExtrasDetails
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GetUserStatus
import com.norrivan.domain.useCase.GetWidget
import com.norrivan.domain.useCase.MyListItemType
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListParams
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.hardPress.toHardPressMenuData
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeEffect
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeState
import com.norrivan.presentation.mainMediaContent.home.paging.HomePagerFlow
import com.norrivan.presentation.mainMediaContent.paging.MainMediaCollectionPagerFlow
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Home screen view model; playFlow, getSession, environmentDataStore and errorHandler go to
 * BasePlayViewModel, which supplies setState, setEffect, setPlayAction and runPlayExtras as used
 * below.
 */
internal class HomeViewModel(
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    internal val getExtrasDetails: GetExtrasDetails,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val homePagerFlow: HomePagerFlow,
    private val mainMediaCollectionPagerFlow: MainMediaCollectionPagerFlow,
    internal val getWidget: GetWidget,
    private val getUserStatus: GetUserStatus,
    private val addToMyList: AddToMyList,
    private val removeFromMyList: RemoveFromMyList,
    private val getSettings: GetSettings,
    private val popcornAiDataStore: PopcornAiDataStore,
    private val networkStatusTracker: NetworkStatusTracker,
    private val getDownloads: GetDownloads,
    private val errorHandler: ErrorHandler
) : BasePlayViewModel<HomeAction, HomeState, HomeEffect>(
    playFlow,
    getSession,
    environmentDataStore,
    errorHandler
) {

    /**
     * User presence seen at the last collection reload; it starts false and only refreshData
     * changes it.
     */
    private var hasUser: Boolean = false
    /**
     * Set by the session collector and cleared by refreshData, so a changed user forces one reload
     * on the next resume.
     */
    internal var hasUserStatusChanged: Boolean = false
    /**
     * The pending delayed expansion of the AI button; it is kept so a new request or a pause can
     * cancel it.
     */
    private var aiButtonExpansionJob: Job? = null

    override fun setInitialState(): HomeState {
        return HomeState()
    }

    /**
     * Maps a progress collection's short name to the playlist ids last requested for it;
     * refreshPlayheads reloads every key on resume.
     */
    private val playheadsMap = mutableMapOf<String, List<String>>()

    /**
     * Starts the session watcher, the AI flag read and the network watcher once at construction.
     * OnResume reads the AI flag again.
     */
    init {
        startCollectingUserStatus()
        getAiFeatureFlag()
        getNetworkStatus()
    }

    override fun handleViewAction(action: HomeAction) {
        when (action) {
            is HomeAction.PlayExtras -> playExtras(action.id)
            is HomeAction.ItemClicked -> handleOnItemClicked(
                item = action.item,
                position = action.position,
                collectionShortName = action.collectionShortName,
                displayType = action.displayType
            )

            is HomeAction.WidgetClicked -> {
                // Anything that is not a PromotionalWidget is dropped here, before any tracking
                // happens.
                val widget = action.promotionalWidget as? PromotionalWidget ?: return
                // The click is tracked before the destination is checked, so clicks with no
                // navigation are still reported.
                sendWidgetClickEvent(widget)
                when (widget.destination.contentType) {
                    DestinationContentType.APP_SECTION -> {
                        // Only the choose-plan app section navigates. Any other app section id
                        // does nothing.
                        if (widget.destination.id == CHOOSE_PLAN_DESTINATION) {
                            setEffect { HomeEffect.NavigateToStartup }
                        }
                    }

                    DestinationContentType.COLLECTION -> {
                        setEffect {
                            HomeEffect.NavigateToCollectionDetails(
                                id = widget.destination.id
                            )
                        }
                    }

                    DestinationContentType.VIDEO -> setPlayAction(
                        PlayAction.Play(widget.destination.id)
                    )

                    // For web links the destination id carries the URL itself.
                    DestinationContentType.EXTERNAL_WEBLINK -> setEffect {
                        HomeEffect.NavigateToBrowser(
                            url = widget.destination.id
                        )
                    }

                    else -> {
                        // no-op
                    }
                }
            }

            is HomeAction.OnResume -> {
                // Each resume rechecks downloads and the AI flag, sends a screen view, restarts
                // the AI button timer if the button is shown, then reloads collections only if
                // needed.
                checkIfDownloadsExist()
                getAiFeatureFlag()
                sendScreenEvent()
                // This reads shouldShowAiButton before the getAiFeatureFlag call above has written
                // its new value, so it may still hold the earlier result.
                if (uiState.value.shouldShowAiButton) {
                    shouldStartNewJob()
                }
                refreshData()
                setState { copy(isScreenInForeground = true) }
                // Playheads are refetched on every resume for each short name already in
                // playheadsMap, so progress rows show current positions after playback.
                runCoroutine(viewModelScope, {
                    refreshPlayheads()
                }, errorHandler::handleError)
            }

            is HomeAction.OnPause -> {
                // Collapsing the button here and cancelling the timer stops an expansion that is
                // still pending from landing while the screen is paused.
                setState { copy(isScreenInForeground = false, shouldExpandAiButton = false) }
                shouldCancelJob()
            }

            is HomeAction.OnDestroy -> {
                setState { copy(wasInitialized = true) }
            }

            is HomeAction.ItemLongClicked -> {
                // Earlier menu data is cleared before the menu opens, so the previous item's
                // details aren't shown or acted on while the new data loads.
                resetHardPressMenuData()
                setState { copy(showHardPressMenu = true) }
                // Menu data arrives asynchronously. An option chosen before it lands acts on the
                // empty HardPressMenuData.
                getHardPressMenuData(action.item, action.itemPosition)
            }

            is HomeAction.CloseHardPressMenu -> setState { copy(showHardPressMenu = false) }
            is HomeAction.HardPressMenuOptionClicked -> {
                runCoroutine(viewModelScope, {
                    handleHardPressMenuAction(action.actionType)
                }, errorHandler::handleError)
            }

            is HomeAction.ProgressItemsLoaded -> {
                // Only fetches when the row's ids are not already covered; see
                // getPlayheadsForProgressCollection.
                runCoroutine(viewModelScope, {
                    getPlayheadsForProgressCollection(action.shortName, action.playlistIds)
                }, errorHandler::handleError)
            }

            is HomeAction.ShouldExpandAiButton -> {
                if (action.expand) {
                    shouldStartNewJob()
                } else {
                    shouldCancelJob()
                }
            }

            HomeAction.AiButtonClick -> setEffect {
                HomeEffect.NavigateToPopcorn
            }

            is HomeAction.MsoClicked -> {
                // An empty MSO URL is ignored rather than opening the browser.
                if (action.msoUrl.isNotEmpty()) {
                    setEffect {
                        HomeEffect.NavigateToBrowser(
                            url = action.msoUrl
                        )
                    }
                }
            }

            HomeAction.SettingsClicked -> setEffect { HomeEffect.NavigateToSettings }
        }
    }

    /**
     * Runs the chosen long-press option against the menu data held in state at the time of the
     * click, then closes the menu. The close waits until the option's suspend calls return.
     */
    private suspend fun handleHardPressMenuAction(actionType: HardPressAvailableActions) {
        trackHardPressEvent(actionType)
        when (actionType) {
            HardPressAvailableActions.VIEW_DETAILS -> {
                // Only movies, series and collections have a details destination; other item types
                // close the menu without navigating.
                when (uiState.value.hardPressMenuData.collectionItemType) {
                    CollectionItemType.MOVIE -> {
                        setEffect {
                            HomeEffect.NavigateToMovieDetails(uiState.value.hardPressMenuData.id)
                        }
                    }

                    CollectionItemType.SERIES -> {
                        setEffect {
                            HomeEffect.NavigateToSeriesDetails(uiState.value.hardPressMenuData.id)
                        }
                    }

                    CollectionItemType.COLLECTION -> {
                        setEffect {
                            HomeEffect.NavigateToCollectionDetails(
                                uiState.value.hardPressMenuData.id
                            )
                        }
                    }

                    else -> {}
                }
            }

            // Play and resume both start playback of the item's playlist with AUTO_PLAY, and the
            // resume position is left to the play flow.
            HardPressAvailableActions.PLAY_CONTENT, HardPressAvailableActions.RESUME_CONTENT -> {
                setPlayAction(
                    PlayAction.Play(
                        uiState.value.hardPressMenuData.playlistId,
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
                    PlayAction.Play(
                        uiState.value.hardPressMenuData.trailerPlayListId
                    )
                )
            }

            // Removing from a row (and undoing it) has no handler on this screen.
            HardPressAvailableActions.REMOVE_FROM_ROW,
            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> {}
        }
        // Reached only if the option's work returns; an exception leaves the menu's visibility to
        // the error handler path.
        setState { copy(showHardPressMenu = false) }
    }

    private fun resetHardPressMenuData() {
        setState { copy(hardPressMenuData = HardPressMenuData()) }
    }

    /**
     * Removes by queueId, not by content id, so it needs menu data built from a playhead.
     */
    private suspend fun removeFromMyList(): ApiResult<Unit> = removeFromMyList(
        RemoveFromMyListParams(listOf(uiState.value.hardPressMenuData.queueId))
    )

    /**
     * Series are added as SERIES and every other type, including collections and videos, is added
     * as MOVIE.
     */
    private suspend fun addToMyList() {
        addToMyList(
            AddMyListParams(
                uiState.value.hardPressMenuData.id, when (uiState.value.hardPressMenuData.collectionItemType) {
                    CollectionItemType.SERIES -> MyListItemType.SERIES
                    else -> MyListItemType.MOVIE
                }
            )
        ).extractData()
    }

    /**
     * Builds the long-press menu from the item plus its playhead, fetched for this single playlist
     * id, and the cached hasUser. firstOrNull gives null when no playhead comes back, and
     * toHardPressMenuData takes that null directly.
     */
    private fun getHardPressMenuData(item: MediaContentCollectionItem, itemPosition: Int) {
        runCoroutine(viewModelScope, {
            val playhead = getUserStatus(listOf(item.playlistId)).extractData().firstOrNull()
            val hardPressMenuData = toHardPressMenuData(
                item.id,
                item.playlistId,
                item.type,
                hasUser,
                playhead,
                item.collectionShortname,
                itemPosition,
                item.images.poster.image4By3.medium,
                item.title
            )
            setState { copy(hardPressMenuData = hardPressMenuData) }
        }, errorHandler::handleError)
    }

    /**
     * Tracks the selection, then picks a destination. PLAY items open details with autoplay for
     * movies and series, or play directly for videos. Other items open plain details by type. For
     * example, a PLAY item of type COLLECTION skips the first three branches and opens collection
     * details. A type outside these four only sends the event.
     */
    private fun handleOnItemClicked(
        item: MediaContentCollectionItem,
        position: Int,
        collectionShortName: String,
        displayType: String
    ) {
        sendSelectContentEvent(
            item = item,
            position = position,
            collectionShortName = collectionShortName,
            displayType = displayType
        )
        if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.MOVIE) {
            setEffect {
                HomeEffect.NavigateToMovieDetails(
                    id = item.id,
                    playlistId = item.playlistId,
                    playOnInit = true
                )
            }
        } else if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.SERIES) {
            setEffect {
                HomeEffect.NavigateToSeriesDetails(
                    id = item.id,
                    playlistId = item.playlistId,
                    playOnInit = true
                )
            }
        } else if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.VIDEO) {
            setPlayAction(PlayAction.Play(playlistId = item.playlistId))
        } else if (item.type == CollectionItemType.MOVIE) {
            setEffect { HomeEffect.NavigateToMovieDetails(id = item.id) }
        } else if (item.type == CollectionItemType.SERIES) {
            setEffect { HomeEffect.NavigateToSeriesDetails(id = item.id) }
        } else if (item.type == CollectionItemType.COLLECTION) {
            setEffect { HomeEffect.NavigateToCollectionDetails(id = item.id) }
        }
    }

    /**
     * Uses PlayExtrasErrorHandler instead of the plain errorHandler, so extras playback failures
     * take their own error path.
     */
    private fun playExtras(extraId: String?) {
        runCoroutine(viewModelScope, {
            runPlayExtras(extraId)
        }, PlayExtrasErrorHandler(errorHandler))
    }

    private fun sendScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(screen = EventScreen.HOME))
    }

    /**
     * Stores a cached pager flow for one collection, keyed by collectionId, replacing any earlier
     * flow for that id. It writes into the state's map in place rather than through setState, so
     * this call emits no new state.
     */
    internal fun getCollectionItems(collectionId: String, shortName: String) {
        uiState.value.mediaContentItems[collectionId] = mainMediaCollectionPagerFlow
            .buildPagerFlow(pagerFlowParams = MainMediaCollectionPagerFlow.Params(identifier = shortName))
            .cachedIn(viewModelScope)
    }

    /**
     * Skips the fetch when the stored ids for this row already contain every requested id. For
     * example, with ["a","b","c"] stored, a request for ["a","b"] returns at once. A request for
     * ["a","d"] replaces the entry with ["a","d"] rather than merging, then fetches.
     */
    private suspend fun getPlayheadsForProgressCollection(
        shortName: String,
        playlistIds: List<String>
    ) {
        val hasPlaylistIds = playheadsMap[shortName]?.containsAll(playlistIds)
        hasPlaylistIds?.let { hasIds -> if (hasIds) return } // no need to call if already exists
        playheadsMap[shortName] = playlistIds
        getPlayheads(shortName)
    }

    /**
     * Fetches playheads for the ids stored under shortName and stores them under that same key in
     * a copied map. Other rows' playheads stay as they were. An unknown short name makes no call.
     */
    private suspend fun getPlayheads(shortName: String = "") {
        (
                playheadsMap[shortName]?.let { playlistIds ->
                    getUserStatus(
                        playlistIds
                    ).extractData()
                }
                )?.let { playheads ->
                val playheadsShortNames = uiState.value.playheads.toMutableMap().also {
                    it[shortName] = playheads
                }
                setState { copy(playheads = playheadsShortNames) }
            }
    }

    /**
     * Copies the keys first so the loop walks a fixed snapshot of the short names.
     */
    private suspend fun refreshPlayheads() {
        playheadsMap.keys.toList().forEach { shortName ->
            getPlayheads(shortName)
        }
    }

    private fun sendSelectContentEvent(
        item: MediaContentCollectionItem,
        position: Int,
        collectionShortName: String,
        displayType: String
    ) {
        // Reports the tapped item by its playlist id, together with the row's short name, position
        // and display type.
        val builder = SelectContentEvent.Builder()
            .selectionName(collectionShortName)
            .selectionPosition(position)
            .selectionType(SelectionType.COLLECTION)
            .displayType(displayType)
            .screen(EventScreen.HOME)
            .resourceId(item.playlistId)
        trackEvent.enqueue(builder.build())
    }

    private fun trackHardPressEvent(cta: HardPressAvailableActions) {
        // Maps each menu option to its analytics CTA name and type. Row actions return before
        // anything is sent.
        val (ctaName, ctaType) = when (cta) {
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
        // Missing collection short name or position are sent as an empty string and 0.
        trackEvent.enqueue(
            HardPressCTAClickEvent(
                resourceId = uiState.value.hardPressMenuData.playlistId,
                selectionName = uiState.value.hardPressMenuData.collectionShortName ?: "",
                selectionPosition = uiState.value.hardPressMenuData.itemPosition ?: 0,
                cta = ctaName,
                type = ctaType
            )
        )
    }

    // reloads the collections only when the user state has changed
    private fun refreshData() {
        runCoroutine(viewModelScope, {
            val hasUser = getSession(Unit).extractData().hasUser
            // Loads on the first resume (still loading, as the movies and series tabs do), then
            // reloads only when user presence differs from the cached value or the session
            // collector flagged a change. Resuming with an unchanged user keeps the loaded
            // collections.
            if ((hasUser != this@HomeViewModel.hasUser) || hasUserStatusChanged || uiState.value.isLoading) {
                // The cached presence and the changed flag are updated before reloading, so the
                // next resume with the same user skips the reload.
                this@HomeViewModel.hasUser = hasUser
                hasUserStatusChanged = false
                // wasInitialized is cleared before the new collections flow is published;
                // OnDestroy sets it back to true.
                setState { copy(wasInitialized = false) }
                collectCollections()
            }
        }, errorHandler::handleError)
    }

    /**
     * Replaces the collections flow in state with a fresh pager, so the screen collects the
     * reloaded data.
     */
    internal fun collectCollections() {
        setState { copy(homeCollections = getHomeCollections()) }
    }

    private fun getHomeCollections(): Flow<PagingData<HomeCollection>> {
        // HomeCollectionsMapFlow starts each collection's widget or item load as its page is
        // mapped, and passes the collections on unchanged.
        return HomeCollectionsMapFlow(
            upstream = homePagerFlow.buildPagerFlow(HomePagerFlow.Params(Unit)),
            viewModel = this
        )
            .catch { error ->
                error.takeIf { it.isNetworkError() }?.let {
                    // Only network errors set hasLoadFailed. Any other error still ends the flow
                    // here without changing state.
                    setState { copy(hasLoadFailed = true) }
                }
            }
            .cachedIn(viewModelScope)
    }

    /**
     * Loads one widget through GetWidgetAction with this view model, and its failures go to
     * GetWidgetErrorHandler. Like getCollectionItems, it is internal and the view model itself is
     * passed to HomeCollectionsMapFlow.
     */
    internal fun getWidget(widgetId: String, widgetTemplateType: WidgetTemplateType) {
        runCoroutine(viewModelScope, {
            GetWidgetAction(
                widgetTemplateType = widgetTemplateType,
                viewModel = this,
                widgetId = widgetId
            )()
        }, GetWidgetErrorHandler(errorHandler))
    }

    /**
     * Each session emission overwrites the flag by comparing against the cached hasUser. A later
     * emission that matches the cache clears it again, and a null session counts as no user.
     */
    private fun startCollectingUserStatus() {
        runCoroutine(viewModelScope, {
            getSession.deviceSessionFlow.collectLatest {
                hasUserStatusChanged = it?.hasUser != hasUser
            }
        }, errorHandler::handleError)
    }

    /**
     * The AI button shows only when the setting enables AI picks, the cached hasUser is true and
     * no rate-limit penalty is in force. hasUser stays false until refreshData sets it, so the
     * button is hidden before the first reload.
     */
    private fun getAiFeatureFlag() {
        runCoroutine(viewModelScope, {
            val enableAiPicks = getSettings(Unit).extractData().enableAiPicks
            // The stored value is read as an end time in epoch milliseconds. A penalty ending
            // later than now counts as rate limited, and a missing value counts as not limited.
            val hasBeenRateLimited =
                popcornAiDataStore.getPopcornAiRateLimitTimestampPenalty()
                    .firstOrNull()
                    ?.let { timestamp -> timestamp > System.currentTimeMillis() }
                    ?: false
            setState { copy(shouldShowAiButton = enableAiPicks && hasUser && !hasBeenRateLimited) }
        }, errorHandler::handleError)
    }

    private fun getNetworkStatus() {
        runCoroutine(viewModelScope, {
            // collectLatest keeps this watcher running for the life of viewModelScope, and each
            // emission writes the new network status into state.
            networkStatusTracker.networkStatus.collectLatest { networkStatus ->
                setState {
                    copy(
                        networkStatus = networkStatus,
                        isScreenInForeground = networkStatus != NetworkStatus.AVAILABLE
                    )
                }
            }
        }, errorHandler::handleError)
    }

    internal fun checkIfDownloadsExist() {
        runCoroutine(viewModelScope, {
            // Reads only the first emission of the downloads flow; no emission or an empty list
            // sets false.
            val downloads = getDownloads(Unit).firstOrNull()?.isNotEmpty() ?: false
            setState { copy(shouldRedirectToDownloads = downloads) }
        }, errorHandler::handleError)
    }

    private fun sendWidgetClickEvent(widget: PromotionalWidget) {
        trackEvent.enqueue(
            WidgetClickEvent(
                id = widget.id.toInt(),
                key = widget.key,
                templateName = widget.templateName,
                cta = widget.ctaText,
                selectionName = widget.destination.shortName,
                screen = EventScreen.HOME.value,
                contentType = widget.destination.contentType.name.lowercase(),
                destination = widget.destination.id
            )
        )
    }

    /**
     * Collapses the button at once and drops any pending expansion.
     */
    private fun shouldCancelJob() {
        setState { copy(shouldExpandAiButton = false) }
        aiButtonExpansionJob?.cancel()
    }

    private fun shouldStartNewJob() {
        // Cancelling first leaves at most one pending expansion, so repeated requests restart the
        // 1500 ms wait instead of stacking.
        aiButtonExpansionJob?.cancel()
        aiButtonExpansionJob = runCoroutineJob(viewModelScope, {
            delay(1500)
            setState { copy(shouldExpandAiButton = true) }
        }, errorHandler::handleError)
    }

    companion object {
        /**
         * Destination id of the app section that leads to the startup screen.
         */
        private const val CHOOSE_PLAN_DESTINATION = "choose_plan"
    }
}
