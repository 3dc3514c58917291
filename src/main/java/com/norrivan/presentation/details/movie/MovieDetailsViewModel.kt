/*
 * Backs the movie details screen: it loads a movie, its banner widget, watch playhead,
 * recommendations and download status into one state, and turns user actions into state changes,
 * one-off effects (navigation, toasts) or play actions passed to the base class. At construction
 * it starts collecting the device session, fetches the movie first, then runs the download-status,
 * playhead and recommendation tasks together and finishes with onMovieDataFetched. Fields shared
 * across calls gate later work: hasUser decides whether my-list actions run or send the user to
 * the startup screen, and wasInitialized keeps playhead refreshes from running before the movie is
 * loaded. A download goes from onDownloadClicked through startDownloadMovieFlow to downloadMovie,
 * detouring through the network conflict dialog when Wi-Fi is required but absent.
 */
package com.norrivan.presentation.details.movie

import androidx.lifecycle.viewModelScope
import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.data.dataStore.DownloadOnlyOnWifiOptionDataStore
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.AddToMyListEvent
import com.norrivan.domain.analytics.events.DownloadStarted
import com.norrivan.domain.analytics.events.RemoveFromMyListEvent
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.WidgetClickEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.BannerWidget
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.DownloadableMedia
import com.norrivan.domain.model.DownloadableMovie
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.model.movie.MovieData
import com.norrivan.domain.model.movie.toDownloadableContent
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.AddToMyList
import com.norrivan.domain.useCase.DownloadContent
import com.norrivan.domain.useCase.DownloadContentParams
import com.norrivan.domain.useCase.GetRecommendation
import com.norrivan.domain.useCase.GetRecommendationParams
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserStatus
import com.norrivan.domain.useCase.GetWidget
import com.norrivan.domain.useCase.MyListItemType
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListParams
import com.norrivan.domain.useCase.TrackDownloadEvent
import com.norrivan.domain.useCase.movie.GetMovie
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.common.WatchProgressData
import com.norrivan.presentation.details.components.DetailsTabs
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsEffect
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutinesAsync
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlin.coroutines.CoroutineContext
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * movieData names the movie and carries the startup flags (play content, play trailer, add to
 * queue); coroutineContext is used only to build the scope that downloadMovie runs in, while every
 * other coroutine runs on viewModelScope.
 */
@Suppress("LongParameterList")
class MovieDetailsViewModel(
    private val movieData: MovieData,
    private val coroutineContext: CoroutineContext,
    private val getSession: GetSession,
    private val getMovie: GetMovie,
    private val getUserStatus: GetUserStatus,
    private val downloadContent: DownloadContent,
    private val mediaVideoDownloader: MediaVideoDownloader,
    private val getRecommendation: GetRecommendation,
    private val addToMyList: AddToMyList,
    private val downloadOnlyOnWifiOptionDataStore: DownloadOnlyOnWifiOptionDataStore,
    private val removeFromMyList: RemoveFromMyList,
    private val trackEvent: TrackEvent,
    private val trackDownloadEvent: TrackDownloadEvent,
    private val getWidget: GetWidget,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val errorHandler: ErrorHandler,
) : BasePlayViewModel<
    MovieDetailsContract.MovieDetailsAction,
    MovieDetailsContract.MovieDetailsState,
    MovieDetailsContract.MovieDetailsEffect,
    >(playFlow,
    getSession,
    environmentDataStore,
    errorHandler
){

    /**
     * Stays null until onMovieDataFetched converts the loaded movie; while it is null,
     * downloadMovie skips the downloadContent call but still tracks the event, sets INITIALIZING
     * and shows its toast.
     */
    private var downloadableMovie: DownloadableMovie? = null
    /**
     * Rewritten on every device session emission by collectUserSession; a null session counts as
     * no user.
     */
    internal var hasUser: Boolean = false
    /**
     * Set only in onMovieDataFetched, so an OnResumeMovieDetailsTab that arrives before loading
     * completes does not query the playhead with the default, empty movie.
     */
    private var wasInitialized: Boolean = false
    /**
     * Set once the queue add from shouldAddToQueue has been requested for a signed-in user.
     */
    private var wasAddedToQueue: Boolean = false

    init{
        // Auto-play content if requested
        movieData.playlistId?.let {
            // Only a non-empty playlist id plays here, before any data loads; the null or empty
            // case is handled later in onMovieDataFetched, which needs the loaded movie's id.
            if (it.isNotEmpty() && movieData.shouldPlayContentOnInit) {
                setPlayAction(PlayAction.Play(playlistId = it, playBehaviour = PlayBehaviour.AUTO_PLAY))
            }
        }

        // collectUserSession hands its endless collection to its own runCoroutine, so this block
        // returns at once and does not hold up movie loading.
        runCoroutine(
            scope = viewModelScope,
            block = {
                collectUserSession()
            },
            onError = errorHandler::handleError
        )

        // getMovieData must finish before the three tasks start, because each of them reads the
        // movie from uiState; the movieId passed to collectDownloadStatus is read at that point.
        // If getMovieData throws, the tasks and onMovieDataFetched never start.
        runCoroutine(
            scope = viewModelScope,
            block = {
                getMovieData()
                runCoroutinesAsync(
                    scope = viewModelScope,
                    listOf<suspend () -> Unit>(
                        { collectDownloadStatus(uiState.value.movie.movieId) },
                        ::getMoviePlayhead,
                        ::getRecommendations,
                    ),
                    onCompletion = ::onMovieDataFetched,
                    onError = errorHandler::handleError
                )
            },
            onError = errorHandler::handleError
        )
    }

    /**
     * Every field takes its default from MovieDetailsState, so isLoading and isMoreLikeThisLoading
     * stay at their defaults until the loaders overwrite them.
     */
    override fun setInitialState(): MovieDetailsState = MovieDetailsState()

    /**
     * Dispatches each screen action to a downloader call, a play action, an effect or a state
     * copy; download state itself reaches the screen only through the progress flow collected in
     * collectDownloadStatus.
     */
    override fun handleViewAction(action: MovieDetailsAction) {
        when(action){
            is MovieDetailsAction.DownloadActionClicked ->{
                onDownloadClicked(action.isUserUsingWifi)
            }
            is MovieDetailsAction.ResumeDownload -> {
                // Only the downloader is told; the new status shows up later through the debounced
                // progress flow.
                mediaVideoDownloader.resumeDownload(downloadId = action.downloadId)
            }
            is MovieDetailsAction.PauseDownload -> {
                mediaVideoDownloader.pauseDownload(downloadId = action.downloadId)
            }
            is MovieDetailsAction.PrimaryActionClicked -> {
                // A null primary action is ignored.
                action.action?.let {
                    handleMediaPlayFlowAction(it)
                }
            }
            is MovieDetailsAction.SecondaryActionClicked -> {
                // Only play-flow and basic actions are handled; any other action type is ignored.
                when(val secondaryAction = action.action){
                    is MediaActionInterface.MediaPlayFlowAction -> {handleMediaPlayFlowAction(secondaryAction)}
                    is MediaActionInterface.MediaBasicAction -> { handleMediaBasicAction(secondaryAction) }
                    else -> Unit
                }
            }
            is MovieDetailsAction.OnResumeMovieDetailsTab -> {
                // After the first load, every resume reloads the playhead, which refreshes both
                // watchProgress and the moviePlayhead that removeFromMyList depends on.
                if (wasInitialized) {
                    runCoroutine(
                        scope = viewModelScope,
                        block = { getMoviePlayhead() },
                        onError = errorHandler::handleError
                        )
                }
            }
            is MovieDetailsAction.PersonClicked -> {
                // The person's name becomes the search query.
                setEffect { MovieDetailsEffect.NavigateToSearch(action.person.name) }
            }
            is MovieDetailsAction.MoreLikeThisItemClicked -> handleMoreLikeThisItemClicked(
                action.recommendationItem,
                action.position
            )
            is MovieDetailsAction.TabSelected -> setState { copy(currentSelectedTabIndex = action.selectedTabIndex) }
            is MovieDetailsAction.DismissNetworkConflictDialog -> closeNetworkErrorDialog()
            is MovieDetailsAction.OnNetworkConflictDialogProceedClicked -> {
                // The Wi-Fi-only option is saved as false before downloadMovie runs with
                // isDownloadOnlyOnWifiRequired false, so the stored preference and the request
                // agree.
                runCoroutine(
                    scope = viewModelScope,
                    block = {
                        enableDownloadOnMobileData()
                        downloadMovie(false)
                    },
                    onError = errorHandler::handleError
                )
                // Runs right after the coroutine is started, so the dialog closes without waiting
                // for the save or the download.
                closeNetworkErrorDialog()
            }
            is MovieDetailsAction.OnNetworkConflictDialogAddToQueueClicked -> {
                // Leaves the stored option unchanged and asks for a Wi-Fi-only download, which
                // selects the queued toast in downloadMovie.
                downloadMovie(
                    isDownloadOnlyOnWifiRequired = true,
                    isDownloadAddedToQueue = true
                )
                closeNetworkErrorDialog()
            }
            is MovieDetailsAction.BannerWidgetButtonClicked -> {
                // Only a BannerWidget is acted on; the click event is sent before routing, even
                // for destination types that then do nothing.
                uiState.value.widget?.let { widget ->
                    if (widget is BannerWidget) {
                        sendWidgetClickEvent(widget)
                        when (widget.destination.contentType) {
                            DestinationContentType.EXTERNAL_WEBLINK -> setEffect {
                                MovieDetailsEffect.NavigateToBrowser(widget.destination.id)
                            }

                            DestinationContentType.COLLECTION -> {
                                setEffect {
                                    MovieDetailsEffect.NavigateToCollectionDetails(widget.destination.id)
                                }
                            }

                            // The destination id is used as the playlist id, with the default play
                            // behaviour.
                            DestinationContentType.VIDEO -> setPlayAction(
                                PlayAction.Play(
                                    widget.destination.id
                                )
                            )

                            DestinationContentType.APP_SECTION -> {
                                // Among app sections, only the choose-plan id leads anywhere.
                                if (widget.destination.id == CHOOSE_PLAN_DESTINATION) {
                                    setEffect { MovieDetailsEffect.NavigateToStartupActivity }
                                }
                            }

                            else -> Unit
                        }
                    }
                }
            }
            is MovieDetailsAction.DetailsScreenLoaded -> setState { copy(mediaTitle = action.title) }
            is MovieDetailsAction.MsoClicked ->{
                // An empty URL opens nothing.
                if(action.msoUrl.isNotEmpty()){
                    setEffect { MovieDetailsEffect.NavigateToBrowser(action.msoUrl) }
                }
            }
            is MovieDetailsAction.ScreenScrolled -> setState { copy(isMediaTitleDisplayed = action.isEndOfScreenReached) }
            // Matched without is because this action is a single object rather than a class.
            MovieDetailsAction.LogInActionClicked -> setEffect { MovieDetailsEffect.NavigateToLogin }
        }
    }

    /**
     * The cast throws when extractData yields anything other than a Movie, which ends the init
     * block before the dependent tasks start.
     */
    private suspend fun getMovieData(){
        val movie = extractData(getMovie.invoke(movieData.id)) as Movie

        // A widget is requested only when widgetRefId is set; the request is not awaited, so it
        // does not delay the movie state.
        movie.widgetRefId?.let{
            getWidget(it.toString())
        }

        // movieId comes from movieData.id; add-to-my-list uses it, while playhead and
        // recommendation calls use movie.id and downloads use movie.movieId.
        setState { copy(movie = movie, movieId = movieData.id) }

        //removes the cast and crew tab if it is empty
        if(movie.cast.isEmpty() && movie.crew.isEmpty()){
            // The tab is dropped only when cast and crew are both empty.
            setState { copy(tabs = this.tabs.filter { it != DetailsTabs.CAST_AND_CREW }) }
        }
    }

    /** Loads the banner widget with the given id into the state. */
    private fun getWidget(id: String){
        // The safe cast stores null for any result that is not a BannerWidget, clearing any
        // earlier widget.
        runCoroutine(
            scope = viewModelScope,
            block = {
                val widget = extractData(getWidget.invoke(id)) as? BannerWidget
                setState { copy(widget = widget) }
            },
            onError = errorHandler::handleError
        )
    }

    /**
     * Runs after the playhead, recommendation and download-status tasks. It clears loading, marks
     * the screen initialized, handles auto-play for a missing playlist id and builds
     * downloadableMovie. For example, with an empty playlist id and both play flags set, the
     * movie's own id plays with AUTO_PLAY and the trailer is skipped because of the else-if.
     */
    internal fun onMovieDataFetched(){
        runCoroutine(
            scope = viewModelScope,
            block = {
                setState { copy(isLoading = false) }
                wasInitialized = true

                movieData.playlistId.let {
                    // let is called without ?., so the block runs for a null playlist id too, and
                    // isNullOrEmpty covers both cases.
                    if (it.isNullOrEmpty()) {
                        if (movieData.shouldPlayContentOnInit) {
                            setPlayAction(
                                PlayAction.Play(
                                    playlistId = uiState.value.movie.id,
                                    playBehaviour = PlayBehaviour.AUTO_PLAY
                                )
                            )
                        } else if (movieData.shouldPlayTrailerOnInit) {
                            uiState.value.movie.trailerId?.let { trailerId ->
                                setPlayAction(PlayAction.Play(playlistId = trailerId))
                            }
                        }
                    }
                }

                downloadableMovie = uiState.value.movie.toDownloadableContent()
            },
            onError = errorHandler::handleError
        )
    }

    /**
     * The collect call keeps running for as long as the flow emits, so hasUser always reflects the
     * latest session.
     */
    private fun collectUserSession(){
        runCoroutine(
            scope = viewModelScope,
            block = {
                getSession.deviceSessionFlow.collect { deviceSession ->
                    hasUser = deviceSession?.hasUser == true
                }
            },
            onError = errorHandler::handleError
        )
    }

    /**
     * Six action types all become the same Play request carrying the action's id and continuation
     * context; any other type is ignored.
     */
    private fun handleMediaPlayFlowAction(action: MediaActionInterface.MediaPlayFlowAction){
        when(action.type){
            MediaPlayFlowActionType.PLAY,
            MediaPlayFlowActionType.RESUME,
            MediaPlayFlowActionType.START_OVER,
            MediaPlayFlowActionType.WATCH_FREE,
            MediaPlayFlowActionType.WATCH_TRAILER,
            MediaPlayFlowActionType.SUBSCRIBE -> {
                setPlayAction(PlayAction.Play(
                    playlistId = action.id,
                    continuationContext = action.continuationContext))
            }
            else -> Unit
        }
    }

    /**
     * Both branches check sign-in inside their own helper; other basic types are ignored.
     */
    private fun handleMediaBasicAction(action: MediaActionInterface.MediaBasicAction){
        when(action.type){
            MediaBasicActionType.ADD_MY_LIST -> { addToMyList() }
            MediaBasicActionType.REMOVE_MY_LIST -> { removeFromMyList() }
            else -> Unit
        }
    }

    /**
     * getUserStatus receives a single-element list of movie.id. The result must be a list or the
     * cast throws, and its first element is used only if it is a MoviePlayhead. A null playhead
     * still replaces the stored one but leaves watchProgress untouched.
     */
    internal suspend fun getMoviePlayhead(){
        val moviePlayhead = (extractData(getUserStatus(listOf(uiState.value.movie.id))) as List<*>)
            .firstOrNull() as? MoviePlayhead

        moviePlayhead?.let {
            setState { copy(
                watchProgress = getWatchProgressData(it.position, it.duration, it.timeRemaining)
            )}
        }

        setState { copy(moviePlayhead = moviePlayhead)}

        // Runs while movieData.shouldAddToQueue is set, until the add has been requested once for
        // a signed-in user.
        if (movieData.shouldAddToQueue && !wasAddedToQueue) {
            wasAddedToQueue = hasUser
            addToMyList()
        }
    }

    /**
     * Float division gives the fraction; with plain Int division, 1200 / 4800 would be 0. Here it
     * is 0.25 with the text. A zero position, a zero duration or empty text gives null, which
     * clears any earlier progress.
     */
    private fun getWatchProgressData(position: Int, duration: Int, watchProgressText: String): WatchProgressData? {
        return if (position != 0 && duration != 0 && watchProgressText.isNotEmpty()) {
            WatchProgressData(
                position.toFloat() / duration,
                watchProgressText
            )
        } else null
    }


    /**
     * The unchecked cast takes the list as it is. An empty result removes the More Like This tab,
     * a non-empty one fills it, and both paths end the tab's loading state.
     */
    internal suspend fun getRecommendations(){
        val recommendations = extractData(
            getRecommendation.invoke(
                GetRecommendationParams(uiState.value.movie.id
            ))) as List<RecommendationItem>

        if(recommendations.isEmpty()){
            setState {
                copy(
                    isMoreLikeThisLoading = false,
                    tabs = tabs.filter { it != DetailsTabs.MORE_LIKE_THIS }
                )
            }
        } else{
            setState { copy(isMoreLikeThisLoading = false, moreLikeThisItems = recommendations) }
        }
    }

    /**
     * Without a user the add is replaced by navigation to the startup screen. Otherwise the
     * playhead is reloaded after the add, and the analytics event is queued only after both calls
     * return, so an exception in either one skips it.
     */
    private fun addToMyList(){
        if (!hasUser) {
            setEffect { MovieDetailsEffect.NavigateToStartupActivity }
        } else {
            runCoroutine(
                viewModelScope,
                block = {
                    addToMyList.invoke(
                        AddMyListParams(
                            id = uiState.value.movieId,
                            type = MyListItemType.MOVIE
                        )
                    )
                    getMoviePlayhead()
                    trackEvent.enqueue(
                        AddToMyListEvent(
                            screen = EventScreen.MOVIE_DETAILS_PAGE.value,
                            resourceId = uiState.value.movie.id
                        )
                    )
                },
                onError = errorHandler::handleError
            )
        }
    }

    /**
     * Removal needs the queuedItemId from the stored playhead; without a playhead, nothing
     * happens.
     */
    private fun removeFromMyList(){
        if (!hasUser) {
            setEffect { MovieDetailsEffect.NavigateToStartupActivity }
        } else {
            val moviePlayhead = uiState.value.moviePlayhead ?: return
            runCoroutine(
                viewModelScope,
                block = {
                    removeFromMyList.invoke(RemoveFromMyListParams(listOf(moviePlayhead.queuedItemId)))
                    getMoviePlayhead()
                    trackEvent.enqueue(
                        RemoveFromMyListEvent(
                            screen = EventScreen.MOVIE_DETAILS_PAGE.value,
                            resourceId = uiState.value.movie.id
                        )
                    )
                },
                onError = errorHandler::handleError
            )
        }
    }

    /**
     * Only READY_TO_DOWNLOAD starts a download; the two finished or running states show a toast,
     * and any other status is ignored.
     */
    private fun onDownloadClicked(isUserUsingWifi:Boolean){
        when (uiState.value.downloadStatus) {
            DownloadStatus.DOWNLOADING -> {
                setEffect { MovieDetailsEffect.DisplayToast(DOWNLOAD_ALREADY_STARTED) }
            }
            DownloadStatus.DOWNLOADED -> {
                setEffect { MovieDetailsEffect.DisplayToast(DOWNLOAD_ALREADY_COMPLETED) }
            }
            DownloadStatus.READY_TO_DOWNLOAD -> {
                runCoroutine(
                    viewModelScope,
                    block = { startDownloadMovieFlow(isUserUsingWifi) },
                    onError = errorHandler::handleError
                )
            }
            else -> Unit
        }
    }

    /**
     * Saves the preference, so later downloads no longer require Wi-Fi.
     */
    private suspend fun enableDownloadOnMobileData(){
        downloadOnlyOnWifiOptionDataStore.saveDownloadOnlyOnWifiOption(false)
    }

    /**
     * The first value of the option flow is read, with false when the flow ends empty. Only
     * off-Wi-Fi with the option on opens the dialog; for example, on Wi-Fi with the option on, the
     * download starts with Wi-Fi required.
     */
    private suspend fun startDownloadMovieFlow(isUserUsingWifi:Boolean){
        val isDownloadOnlyOnWifiChecked =
                downloadOnlyOnWifiOptionDataStore.getDownloadOnlyOnWifiOption().firstOrNull() ?: false
        if (!isUserUsingWifi && isDownloadOnlyOnWifiChecked) {
            showNetworkErrorDialog()
        } else {
            downloadMovie(isDownloadOnlyOnWifiRequired = isDownloadOnlyOnWifiChecked)
        }
    }

    /**
     * Runs in a scope built from the injected coroutineContext rather than viewModelScope. The
     * event's resource id falls back from the playhead's playlistId to movieData's playlistId to
     * an empty string. On error the status returns to READY_TO_DOWNLOAD, and the toast shows an
     * ApiError's first message (empty if it has none) or the generic text.
     */
    @OptIn(ExperimentalTime::class)
    private fun downloadMovie(
        isDownloadOnlyOnWifiRequired : Boolean,
        isDownloadAddedToQueue: Boolean = false,
    ){
        runCoroutine(
            scope = CoroutineScope(coroutineContext),
            block = {
                trackDownloadEvent(DownloadStarted(
                screen = EventScreen.MOVIE_DETAILS_PAGE.value,
                resourceId = uiState.value.moviePlayhead?.playlistId ?: movieData.playlistId ?: "",
                eventTime = Clock.System.now().toString()
                ))

                setState { copy(downloadStatus = DownloadStatus.INITIALIZING) }
                downloadableMovie?.let {
                    // The downloadable movie is passed on as DownloadableMedia for
                    // DownloadContentParams.
                    val downloadableContent = it as DownloadableMedia
                    // movie.movieId is also the key that collectDownloadStatus looks up in the
                    // progress map, so the started download shows up in the state.
                    val params = DownloadContentParams(
                        downloadableContent,
                        uiState.value.movie.movieId,
                        isDownloadOnlyOnWifiRequired
                    )
                    downloadContent.invoke(params)
                }
                if (isDownloadAddedToQueue) {
                    setEffect { MovieDetailsEffect.DisplayToast(DOWNLOAD_ADDED_IN_QUEUE) }
                } else {
                    setEffect { MovieDetailsEffect.DisplayToast(DOWNLOAD_IN_PROGRESS) }
                }
            },
            onError = {
                setState {
                    copy(
                        downloadStatus = DownloadStatus.READY_TO_DOWNLOAD
                    )
                }
                val networkError = when(it){
                    is ApiError -> it.messages.firstOrNull() ?: ""
                    else -> DOWNLOADS_ERROR
                }
                setEffect { MovieDetailsEffect.DisplayToast(networkError) }
            }
        )
    }

    /**
     * Each progress map emission is reduced to this id's entry, and a value reaches the state only
     * after 300 ms with no newer emission. A missing entry maps to READY_TO_DOWNLOAD, which can
     * overwrite the INITIALIZING set by downloadMovie.
     */
    internal fun collectDownloadStatus(id: String){
        runCoroutine(
            scope = viewModelScope,
            block = {
                mediaVideoDownloader.getProgressFlow().map { downloadProgresses -> downloadProgresses[id] }
                    .debounce(DOWNLOAD_STATUS_DEBOUNCE_TIME)
                    .collectLatest { downloadItemStatus ->
                        setState {
                            copy(
                                downloadStatus = downloadItemStatus?.toDownloadStatus()
                                    ?: DownloadStatus.READY_TO_DOWNLOAD
                            )
                        }
                    }
            },
            onError = errorHandler::handleError
        )
    }

    /**
     * Set when a download needs Wi-Fi and the user is not on Wi-Fi; both dialog buttons clear it
     * again.
     */
    private fun showNetworkErrorDialog(){
        setState { copy(showNetworkConflictDialog = true) }
    }

    /**
     * Called by the dismiss, proceed and add-to-queue actions.
     */
    private fun closeNetworkErrorDialog(){
        setState { copy(showNetworkConflictDialog = false) }
    }

    /**
     * Selection is tracked for every item, but only movies and series navigate, each by the item's
     * id.
     */
    private fun handleMoreLikeThisItemClicked(
        mediaItem: RecommendationItem,
        position: Int,
    ) {
        sendSelectContentEvent(mediaItem, position)
        when (mediaItem.type) {
            CollectionItemType.MOVIE ->
                setEffect { MovieDetailsEffect.NavigateToMovie(mediaItem.id) }

            CollectionItemType.SERIES ->
                setEffect { MovieDetailsEffect.NavigateToSeries(mediaItem.id) }

            else -> Unit
        }
    }

    /**
     * The event's resource id is the item's playlistId, while navigation uses its id.
     */
    private fun sendSelectContentEvent(mediaItem: RecommendationItem, position: Int) {
        val builder = SelectContentEvent.Builder()
            .selectionName(mediaItem.title)
            .selectionPosition(position)
            .screen(EventScreen.MOVIE_DETAILS_PAGE)
            .selectionType(SelectionType.MOVIE_DETAILS_PAGE)
            .resourceId(mediaItem.playlistId)

        trackEvent.enqueue(builder.build())
    }

    /**
     * The content type is reported as its enum name in lowercase, for example EXTERNAL_WEBLINK
     * becomes external_weblink.
     */
    private fun sendWidgetClickEvent(widget: BannerWidget) {
        trackEvent.enqueue(WidgetClickEvent(
            id = widget.id.toInt(),
            key = widget.key,
            templateName = widget.templateName,
            cta = widget.ctaText,
            selectionName = uiState.value.movie.shortName,
            screen = EventScreen.MOVIE_DETAILS_PAGE.value,
            contentType = widget.destination.contentType.name.lowercase(),
            destination = widget.destination.id
        ))
    }

    companion object {
        /**
         * In milliseconds, as debounce reads a Long.
         */
        private const val DOWNLOAD_STATUS_DEBOUNCE_TIME = 300L
        /**
         * Shown when a download fails with anything other than an ApiError.
         */
        private const val DOWNLOADS_ERROR = "Something went wrong"
        /**
         * Shown when the user picks add-to-queue from the network conflict dialog.
         */
        private const val DOWNLOAD_ADDED_IN_QUEUE =
            "Your download will start once you connect to Wi-Fi"
        /**
         * Shown after every other successful download request, including the proceed choice in the
         * dialog.
         */
        private const val DOWNLOAD_IN_PROGRESS = "Your download is starting..."
        private const val DOWNLOAD_ALREADY_STARTED = "Download already started."
        private const val DOWNLOAD_ALREADY_COMPLETED = "Already downloaded. Go to Downloads to watch."
        /**
         * Public; compared against an APP_SECTION banner destination id to decide whether to open
         * the startup screen.
         */
        const val CHOOSE_PLAN_DESTINATION = "choose_plan"
    }
}
