/*
 * Drives the home screen: it pages the home collections from homePagerFlow, stores a paging flow
 * for each collection row and promotional widget in the state's homeItems map, and turns user
 * actions into state updates, navigation effects, play actions and analytics events. OnResume is
 * the main entry point. It sends the screen event and checks the session in refreshData, which
 * rebuilds the collections only when the user flag differs from the stored one or userStatus has
 * emitted since the last rebuild. It then re-fetches playheads for every row recorded in
 * playheadsMap. A long press fills a slide-up menu from one playlist's user status, and the chosen
 * option runs in handleSlideUpMenuAction.
 */
package com.norrivan.presentation.home

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.HardPressAction
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.HardPressEvent
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.AddToQueueInteractor
import com.norrivan.domain.interactor.AddToQueueParams
import com.norrivan.domain.interactor.GetExtrasDetailsInteractor
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetUserStatus
import com.norrivan.domain.interactor.PlayFlow
import com.norrivan.domain.interactor.QueueItemType
import com.norrivan.domain.interactor.RemoveFromQueueInteractor
import com.norrivan.domain.interactor.RemoveFromQueueParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.domain.model.CollectionItemAction
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.model.HomeCollectionItem
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.domain.model.WidgetTemplateType
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetWidget
import com.norrivan.presentation.home.HomeContract.HomeAction
import com.norrivan.presentation.home.HomeContract.HomeEffect
import com.norrivan.presentation.home.HomeContract.HomeItemAvailableActions
import com.norrivan.presentation.home.HomeContract.HomeItemAvailableActions.ADD_TO_MY_LIST
import com.norrivan.presentation.home.HomeContract.HomeItemAvailableActions.PLAY_CONTENT
import com.norrivan.presentation.home.HomeContract.HomeState
import com.norrivan.presentation.home.HomeContract.SlideUpMenuData
import com.norrivan.presentation.home.pagination.HomeCollectionPagerFlow
import com.norrivan.presentation.home.pagination.HomePagerFlow
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import androidx.paging.filter
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetCollectionParams
import com.norrivan.domain.interactor.GetCollectionsInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.presentation.core.PlayContract as OlderPlayContract
import com.norrivan.presentation.core.PlayViewModel
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import com.norrivan.presentation.home.HomeCollectionItem as OlderHomeCollectionItem

/**
 * A ViewModel that will help in the flow of getting the carousels to be rendered on
 * the home screen.
 */
class HomeViewModel(
    private val trackEventInteractor: TrackEvent,
    private val getSessionInteractor: GetSessionInteractor,
    getSession: GetSession,
    internal val getExtrasDetailsInteractor: GetExtrasDetailsInteractor,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val homePagerFlow: HomePagerFlow,
    private val homeCollectionPagerFlow: HomeCollectionPagerFlow,
    private val getWidget: GetWidget,
    internal val getUserStatus: GetUserStatus,
    private val addToQueueInteractor: AddToQueueInteractor,
    private val removeFromQueueInteractor: RemoveFromQueueInteractor,
    private val errorHandler: ErrorHandler,
    private val getCollections: GetCollectionsInteractor,
    playFlowInteractor: PlayFlowInteractor,
    schedulerProvider: SchedulerProvider,
) : BasePlayViewModel<HomeAction, HomeState, HomeEffect>(
    playFlow = playFlow,
    getSession = getSession,
    environmentDataStore = environmentDataStore,
    errorHandler = errorHandler
),
    HomeContract.ViewModel,
    // The older screen (HomeFragment) plays through the older play view model, as its lists do.
    OlderPlayContract.ViewModel by PlayViewModel(playFlowInteractor, trackEventInteractor, errorHandler, schedulerProvider) {
    /**
     * Last session user flag seen by refreshData; it starts false, so with no user and no
     * userStatus emission yet the first resume does not build the collections. getSlideUpMenuData
     * also reads it to decide whether My List actions are offered.
     */
    internal var hasUser = false

    //a boolean field that is set whenever the session's user status emits.
    //this will help with comfortably reinitializing the homeCollection data if required.
    internal var hasUserStatusChanged = false
    /**
     * Starts the collector during construction so that a userStatus emission can mark
     * hasUserStatusChanged before the first OnResume. Property initializers and init blocks run in
     * textual order, so this must stay below hasUserStatusChanged, or that field's initializer
     * would reset a flag set by an emission collected immediately.
     */
    init {
        startCollectingUserStatus()
    }

    /**
     * Playlist ids last requested per collection short name. Its keys are the rows whose playheads
     * refreshPlayheads re-fetches on each resume; in this class entries are only replaced, never
     * removed.
     */
    private val playheadsMap = mutableMapOf<String, List<String>>()

    override fun setInitialState() = HomeState()

    /**
     * a global [HomeAction] handler. will consume all the [HomeAction]s done in the home screen.
     * @param action will be [HomeAction]
     */
    override fun handleViewAction(action: HomeAction) {
        // Each branch updates state, emits a one-shot effect, or launches work through
        // runCoroutine, whose failures are passed to errorHandler.onError.
        when (action) {
            is HomeAction.PlayExtras -> {
                playExtras(action.id)
            }
            is HomeAction.ItemClicked -> {
                handleOnItemClicked(action.homeItem, action.position, action.collectionShortName)
            }
            is HomeAction.WidgetClicked -> {
                // The is check smart-casts the widget so the with block can read destination; any
                // other kind of widget does nothing.
                if (action.promotionalWidget is PromotionalWidget) {
                    with(action.promotionalWidget) {
                        when (destination.contentType) {
                            DestinationContentType.VIDEO -> {
                                setPlayAction(PlayAction.Play(destination.id))
                            }
                            // Of all destination types, only external web links send the banner
                            // select-content event.
                            DestinationContentType.EXTERNAL_WEBLINK -> {
                                setEffect { HomeEffect.NavigateToBrowser(destination.id) }
                                sendBannerWidgetSelectContentEvent(this)
                            }
                            DestinationContentType.COLLECTION -> {
                                setEffect {
                                    HomeEffect.NavigateToCollectionActivity(destination.id)
                                }
                            }
                            DestinationContentType.APP_SECTION -> {
                                // Only the choose-plan app section navigates; any other app
                                // section id is ignored.
                                if (destination.id == CHOOSE_PLAN_DESTINATION) {
                                    setEffect { HomeEffect.NavigateToStartup }
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
            is HomeAction.OnResume -> {
                // The screen event and session check come first; the playhead refresh is launched
                // in its own coroutine, so a failure there does not affect the collection rebuild.
                sendScreenEvent()
                refreshData()
                setState { copy(isScreenInForeground = true) }
                // Re-fetches user status for every row recorded so far, so progress shown on those
                // rows is updated each time the screen resumes.
                runCoroutine(viewModelScope, {
                    refreshPlayheads()
                }, errorHandler::onError)
            }
            is HomeAction.OnPause -> {
                setState { copy(isScreenInForeground = false) }
            }
            is HomeAction.OnDestroy -> {
                setState { copy(isDestroyed = true) }
            }
            is HomeAction.ItemLongClicked -> {
                // Clears the previous item's menu data before the menu is shown, so it does not
                // show stale actions while the new item's data loads.
                resetSlideUpMenuData()
                setState { copy(showContentSlideUpMenu = true) }
                getSlideUpMenuData(action.homeItem)
            }
            is HomeAction.CloseSlideUpMenu -> {
                setState { copy(showContentSlideUpMenu = false) }
            }
            is HomeAction.OnSlideUpMenuOptionClicked -> {
                // Runs in a coroutine because the My List options call suspending queue
                // interactors.
                runCoroutine(viewModelScope, {
                    handleSlideUpMenuAction(action.actionType)
                }, errorHandler::onError)
            }
            is HomeAction.ProgressItemsLoaded -> {
                // Records and fetches playheads for the playlist ids the view reports as loaded in
                // the named row.
                runCoroutine(viewModelScope, {
                    getPlayheadsForProgressCollection(action.shortName, action.playlistIds)
                }, errorHandler::onError)
            }
        }
    }

    /**
     * Acts on the item stored in slideUpMenuData by getSlideUpMenuData. The hard-press event is
     * tracked first, then the action runs, then the menu closes. If a queue call throws, the
     * exception leaves this method before the final setState, so the menu stays open and the error
     * reaches the handler passed to runCoroutine.
     */
    private suspend fun handleSlideUpMenuAction(action: HomeItemAvailableActions) {
        trackHardPressEvent(action)
        when (action) {
            HomeItemAvailableActions.VIEW_DETAILS -> {
                // Only movies, series and collections have a details destination; for other types
                // nothing happens, but the menu still closes.
                when(uiState.value.slideUpMenuData.collectionItemType) {
                    CollectionItemType.MOVIE -> setEffect { HomeEffect.NavigateToMovieDetails(uiState.value.slideUpMenuData.id) }
                    CollectionItemType.SERIES -> setEffect { HomeEffect.NavigateToSeriesDetails(uiState.value.slideUpMenuData.id) }
                    CollectionItemType.COLLECTION -> setEffect { HomeEffect.NavigateToCollectionActivity(uiState.value.slideUpMenuData.id) }
                    else -> {}
                }
            }
            HomeItemAvailableActions.PLAY_CONTENT -> {
                // The main play option requests AUTO_PLAY, while the trailer option below uses
                // PlayAction's default behaviour.
                setPlayAction(PlayAction.Play(uiState.value.slideUpMenuData.playlistId, playBehaviour = PlayBehaviour.AUTO_PLAY))
            }
            // Uses the queueId taken from the playhead's queuedItemId; the menu offers this option
            // only when that id is non-empty.
            HomeItemAvailableActions.REMOVE_FROM_MY_LIST -> removeFromQueue()
            HomeItemAvailableActions.ADD_TO_MY_LIST -> addToQueue()
            HomeItemAvailableActions.PLAY_TRAILER -> {
                setPlayAction(PlayAction.Play(uiState.value.slideUpMenuData.trailerPlayListId))
            }
        }
        setState { copy(showContentSlideUpMenu = false) }
    }

    private fun resetSlideUpMenuData() {
        setState { copy(slideUpMenuData = HomeContract.SlideUpMenuData()) }
    }


    /**
     * Wraps the single queued id in a list for the interactor.
     */
    private suspend fun removeFromQueue() =
        removeFromQueueInteractor.executeCoroutine(RemoveFromQueueParams(listOf(uiState.value.slideUpMenuData.queueId)))

    private suspend fun addToQueue() {
        // Only SERIES maps to a series queue item; every other type, including collections, is
        // sent as MOVIE.
        val type = when(uiState.value.slideUpMenuData.collectionItemType) {
            CollectionItemType.SERIES -> QueueItemType.SERIES
            else -> QueueItemType.MOVIE
        }
        addToQueueInteractor.executeCoroutine(AddToQueueParams(uiState.value.slideUpMenuData.id, type))
    }

    /**
     * Builds the menu for one item. PLAY_CONTENT is always first. Example: a signed-in user whose
     * playhead has a trailer id and a queued id gets PLAY_CONTENT, PLAY_TRAILER, VIEW_DETAILS and
     * REMOVE_FROM_MY_LIST. A signed-out user with no trailer gets PLAY_CONTENT and VIEW_DETAILS.
     */
    private fun getSlideUpMenuData(homeItem: HomeCollectionItem) {
        runCoroutine(viewModelScope, {
            val slideUpMenuActions = mutableListOf(PLAY_CONTENT)
            // Videos skip the user-status call; only playlistId is set, and all other menu fields
            // keep their SlideUpMenuData defaults.
            if (homeItem.type == CollectionItemType.VIDEO) {
                //user clicked a video. Only its playlist id is needed.
                setState {
                    copy(
                        slideUpMenuData = SlideUpMenuData(
                            playlistId = homeItem.playListId
                        )
                    )
                }
                return@runCoroutine
            }
            // Only the first playhead is used; an empty result gives a null playhead, which means
            // no trailer, an empty queue id and, for a signed-in user, ADD_TO_MY_LIST.
            val playHeads = getUserStatus(listOf(homeItem.playListId)).extractData()
            val playhead = playHeads.firstOrNull()
            val trailerId = playhead?.trailerPlaylistId ?: ""
            if (trailerId.isNotEmpty()) slideUpMenuActions.add(HomeItemAvailableActions.PLAY_TRAILER)
            slideUpMenuActions.add(HomeItemAvailableActions.VIEW_DETAILS)
            if (hasUser) {
                val queuedId = playhead?.queuedItemId
                if (!queuedId.isNullOrEmpty()) slideUpMenuActions.add(
                    HomeItemAvailableActions.REMOVE_FROM_MY_LIST
                ) else slideUpMenuActions.add(ADD_TO_MY_LIST)
            }
            // A missing playhead counts as position 0, so isContinueWatchingItem stays false.
            val resumePosition = playhead?.position ?: 0
            // Episode and season are filled only for a SeriesPlayhead with next-episode details,
            // for example season 2, episode 5 gives "2" and "5"; otherwise both are empty strings.
            setState {
                copy(
                    slideUpMenuData = SlideUpMenuData(
                        isDataLoading = false,
                        availableActions = slideUpMenuActions,
                        isContinueWatchingItem = resumePosition > 0,
                        episodeNumber = (playhead as? SeriesPlayhead)?.nextEpisodeDetails?.episodeNumber?.toString()
                            ?: "",
                        seasonNumber = (playhead as? SeriesPlayhead)?.nextEpisodeDetails?.season?.number?.toString()
                            ?: "",
                        id = homeItem.id,
                        queueId = playhead?.queuedItemId ?: "",
                        collectionItemType = homeItem.type,
                        playlistId = homeItem.playListId,
                        trailerPlayListId = trailerId
                    )
                )
            }
        }, errorHandler::onError)
    }

    /**
     * The PLAY-action checks come before the plain type checks. A PLAY movie or series opens its
     * details with the playlist id and a true flag, and a PLAY video starts playback directly. A
     * video without the PLAY action matches no branch and only sends the select event.
     */
    private fun handleOnItemClicked(
        item: HomeCollectionItem,
        position: Int,
        collectionShortName: String
    ) {
        // Called for every click, although an event is enqueued only for movies, series and
        // videos.
        sendSelectContentEvent(item, position, collectionShortName)
        if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.MOVIE) {
            setEffect {
                HomeEffect.NavigateToMovieDetails(item.id, item.playListId, true)
            }
        } else if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.SERIES) {
            setEffect {
                HomeEffect.NavigateToSeriesDetails(item.id, item.playListId, true)
            }
        } else if (item.action == CollectionItemAction.PLAY.value && item.type == CollectionItemType.VIDEO) {
            setPlayAction(
                PlayAction.Play(
                    playlistId = item.playListId
                )
            )
        } else if (item.type == CollectionItemType.MOVIE) {
            setEffect {
                HomeEffect.NavigateToMovieDetails(item.id)
            }
        } else if (item.type == CollectionItemType.SERIES) {
            setEffect {
                HomeEffect.NavigateToSeriesDetails(item.id)
            }
        } else if (item.type == CollectionItemType.COLLECTION) {
            setEffect {
                HomeEffect.NavigateToCollectionActivity(item.id)
            }
        }
    }

    /**
     * A null id ends the coroutine without playing; otherwise the extras' playlist id is resolved
     * first and then played.
     */
    override fun playExtras(id: String?) {
        runCoroutine(viewModelScope, {
            if (id == null) return@runCoroutine
            val extraDetails = getExtrasDetailsInteractor.executeCoroutine(id)
            val playlistId = extraDetails.playlistId
            setPlayAction(PlayAction.Play(playlistId = playlistId))
        }, errorHandler::onError)
    }

    override fun sendScreenEvent() {
        trackEventInteractor.enqueue(ViewInterfaceEvent(EventScreen.HOME))
    }

    /**
     * Builds a pager for one row, cached in viewModelScope, and writes it straight into the
     * current state's homeItems map without setState, so no new state is emitted. A later call
     * with the same identifier replaces the flow.
     */
    internal fun getCollectionItems(
        identifier: String,
        shortName: String
    ) {
        val pagerFlow =
            homeCollectionPagerFlow.buildPagerFlow(HomeCollectionPagerFlow.Params(shortName))
                .cachedIn(viewModelScope)
        uiState.value.homeItems[identifier] = pagerFlow
    }

    /**
     * Stored ids are replaced, not merged. Example: with [a, b, c] stored, a request for [a, b] is
     * skipped, while [a, d] replaces the entry with [a, d] and fetches again. An empty list is
     * skipped if the row already has an entry.
     */
    private suspend fun getPlayheadsForProgressCollection(shortName: String, playlistIds: List<String>) {
        //skip if these playlist ids were already requested for this collection
        if (playheadsMap[shortName]?.containsAll(playlistIds) == true)
            return

        playheadsMap[shortName] = playlistIds
        getPlayheads(shortName)
    }

    /**
     * Returns without a request when the row has no recorded ids. The playheads map is read after
     * the suspending fetch, so entries that other rows stored while this one waited are kept.
     */
    private suspend fun getPlayheads(shortName: String = "") {
        val playlistIds = playheadsMap[shortName] ?: return

        val playheads = getUserStatus(playlistIds).extractData()
        val newMap = uiState.value.playheads.toMutableMap()
        newMap[shortName] = playheads
        setState {
            copy(
                playheads = newMap
            )
        }
    }

    private suspend fun refreshPlayheads() {
        // Iterates a snapshot of the keys, because getPlayheadsForProgressCollection can add a key
        // while getPlayheads is suspended, and iterating the live key set would then throw a
        // ConcurrentModificationException.
        playheadsMap.keys.toList().forEach { shortName -> getPlayheads(shortName) }
    }
    /**
     * The three handled types build the same event with the item id; collections, widgets and
     * other types send nothing.
     */
    private fun sendSelectContentEvent(
        homeItem: HomeCollectionItem,
        position: Int,
        collectionShortName: String
    ) {
        val builder = SelectContentEvent.Builder()
            .selectionName(collectionShortName)
            .selectionPosition(position)
            .selectionType(SelectionType.COLLECTION)
            .screen(EventScreen.HOME)
        when (homeItem.type) {
            CollectionItemType.MOVIE -> {
                builder.resourceId(homeItem.id)
                trackEventInteractor.enqueue(builder.build())
            }
            CollectionItemType.SERIES -> {
                builder.resourceId(homeItem.id)
                trackEventInteractor.enqueue(builder.build())
            }
            CollectionItemType.VIDEO -> {
                builder.resourceId(homeItem.id)
                trackEventInteractor.enqueue(builder.build())
            }
            else -> {
                //no-op
            }
        }
    }

    /**
     * The when is exhaustive over the enum with no else, so adding a menu action fails compilation
     * here until it is mapped to a HardPressAction.
     */
    private fun trackHardPressEvent(action: HomeItemAvailableActions) {
        val hardPressAction = when(action) {
            HomeItemAvailableActions.VIEW_DETAILS -> HardPressAction.VIEW_DETAILS
            HomeItemAvailableActions.PLAY_CONTENT -> HardPressAction.PLAY
            HomeItemAvailableActions.REMOVE_FROM_MY_LIST -> HardPressAction.REMOVE_FROM_LIST
            HomeItemAvailableActions.ADD_TO_MY_LIST -> HardPressAction.ADD_TO_LIST
            HomeItemAvailableActions.PLAY_TRAILER -> HardPressAction.PLAY_TRAILER
        }
        trackEventInteractor.enqueue(HardPressEvent(hardPressAction, EventScreen.HOME))
    }

    /**
     * Example: hasUser is false and the session now has a user, so hasUser becomes true, the
     * change flag is cleared and the collections are rebuilt. A second resume with the same user
     * and no userStatus emission does nothing.
     */
    private fun refreshData() {
        runCoroutine(viewModelScope, {
            val userStatus = getSessionInteractor.executeCoroutine(Unit).hasUser
            if (hasUser != userStatus || hasUserStatusChanged) {
                hasUser = userStatus
                hasUserStatusChanged = false
                // Clears the flag set by OnDestroy, since the screen is showing rebuilt
                // collections.
                setState { copy(isDestroyed = false) }
                collectCollections()
            }
        }, errorHandler::onError)

    }

    /**
     * stores the home collections pager flow built by [getHomeCollections] in the state.
     */
    private fun collectCollections() {
        // Each call builds a new pager flow and replaces the one held in state.
        setState { copy(homeCollections = getHomeCollections()) }
    }

    @JvmName("homeCollectionPages") // the older screen's homeCollections (below) has getHomeCollections
    private fun getHomeCollections() = homePagerFlow
        .buildPagerFlow(
            pagerFlowParams = HomePagerFlow.Params(Unit)
        )
        .map { it.map { collection ->
            when (collection.type) {
                // These side effects run as each page is mapped, so homeItems entries appear as
                // pages load. Because cachedIn comes after map, later collectors of the cached
                // flow do not repeat them.
                CollectionItemType.WIDGET -> onWidgetReceived(collection)
                CollectionItemType.COLLECTION -> getCollectionItems(
                    collection.id,
                    collection.shortName
                )
                else -> { /*Don't expect the carousel templates to be rendered here*/ }
            }
             // The collection is returned unchanged; the map exists only for the registration side
             // effects above.
             collection
        } }
        .cachedIn(viewModelScope)

    /**
     * handles a widget collection of the home page. for promotional templates, loads the widget using
     * [getWidget] and stores it in the home items as a single item paging flow.
     * @param homeCollection will be the home collection of widget type.
     */
    internal suspend fun onWidgetReceived(homeCollection: HomeCollection) {
        // Only the two promotional templates are fetched; any other template returns without
        // adding an entry.
        val widget = when (homeCollection.widgetTemplateType) {
            WidgetTemplateType.PROMOTIONAL_WIDGET -> getWidget(homeCollection.id).extractData()
            WidgetTemplateType.PROMOTIONAL_TEMPLATE_V2 -> getWidget(homeCollection.id).extractData()
            else -> return
        }
        // Keyed by the id of the fetched widget, not the collection id, and written straight into
        // the state's map like the row pagers, as a one-item PagingData.
        uiState.value.homeItems[widget.id] = flowOf(PagingData.from(listOf(widget as HomeItem)))
            .cachedIn(viewModelScope)
    }

    /**
     * Every emission sets the flag and the emitted value is ignored; the next refreshData consumes
     * the flag. Collection lasts as long as viewModelScope.
     */
    private fun startCollectingUserStatus() = runCoroutine(viewModelScope, {
        getSessionInteractor.userStatus.collect {
            hasUserStatusChanged = true
        }
    }, errorHandler::onError)

    /**
     * Unlike item events, a banner event has no selection name or position.
     */
    private fun sendBannerWidgetSelectContentEvent(widget: PromotionalWidget) {
        val selectContentEvent = SelectContentEvent.Builder()
            .selectionType(SelectionType.WIDGET)
            .screen(EventScreen.HOME)
            .resourceId(widget.id)
            .build()
        trackEventInteractor.enqueue(selectContentEvent)

    }

    // The older screen's view of this model: the home page's collection rows, each with its items (its adapter
    // refreshes them itself), and its select event as sendSelectContentEvent above sends it.
    override val homeCollections = homePagerFlow.buildPagerFlow(HomePagerFlow.Params(Unit)).map { page ->
        page.filter { it.type == CollectionItemType.COLLECTION }.map { getCollections.executeCoroutine(GetCollectionParams(it.shortName)).first() }
    }.cachedIn(viewModelScope)
    /**
     * Never emits, so the older screen gets no refresh signal from this model.
     */
    override val startRefreshing = emptyFlow<Unit>()

    /**
     * Sends the same OnResume action the newer screen uses.
     */
    override fun onResume() = setAction(HomeAction.OnResume)

    /**
     * Runs the same session check, which rebuilds the state's homeCollections; the older
     * homeCollections value above is built once, at construction.
     */
    override fun refreshCollections() = refreshData()

    override fun sendSelectContentEvent(homeCollectionItem: OlderHomeCollectionItem, position: Int, trackingId: String, collectionShortName: String) {
        // Matches the types the private sendSelectContentEvent handles, and sends the same event
        // fields.
        if (homeCollectionItem.type in listOf(CollectionItemType.MOVIE, CollectionItemType.SERIES, CollectionItemType.VIDEO)) {
            trackEventInteractor.enqueue(SelectContentEvent.Builder().selectionName(collectionShortName).selectionPosition(position)
                .selectionType(SelectionType.COLLECTION).screen(EventScreen.HOME).resourceId(homeCollectionItem.id).build())
        }
    }

    companion object {
        /**
         * Compared against an APP_SECTION widget's destination id when a widget is clicked.
         */
        private const val CHOOSE_PLAN_DESTINATION = "choose_plan"
    }

}
