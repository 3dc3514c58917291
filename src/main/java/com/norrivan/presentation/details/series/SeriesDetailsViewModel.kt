/*
 * Runs the series details screen: it loads the series, then its seasons, recommendations and
 * series playhead, and then preselects the season of the next episode and loads that season's
 * episodes, episode playheads and download progress. handleViewAction is the single entry point
 * for UI actions. Each action updates the state, emits a one-off effect such as navigation or a
 * toast, or sets a play action on the base class. Episode downloads check the episode's current
 * status, then the Wi-Fi-only preference, may open a network conflict dialog, and finally call
 * downloadContent. Several mutable fields link these steps: seriesPlaylistId must be set before
 * the other fetches run, and the episode remembered on a download tap is read again later by the
 * dialog buttons.
 */
package com.norrivan.presentation.details.series

import androidx.lifecycle.viewModelScope
import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.data.dataStore.DownloadOnlyOnWifiOptionDataStore
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.AddToMyListEvent
import com.norrivan.domain.analytics.events.DownloadStarted
import com.norrivan.domain.analytics.events.RemoveFromMyListEvent
import com.norrivan.domain.analytics.events.WidgetClickEvent
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.BannerWidget
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.DownloadContentImage
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.domain.model.series.DetailsExtrasItem
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.model.series.SeasonData
import com.norrivan.domain.model.series.SeriesData
import com.norrivan.domain.model.series.toDownloadableEpisode
import com.norrivan.domain.model.series.toSeason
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
import com.norrivan.domain.useCase.series.GetEpisodes
import com.norrivan.domain.useCase.series.GetSeasons
import com.norrivan.domain.useCase.series.GetSeries
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.movie.toDownloadStatus
import com.norrivan.presentation.details.common.WatchProgressData
import com.norrivan.presentation.details.components.DetailsTabs
import com.norrivan.presentation.details.series.SeriesDetailsContract.EpisodeDownloadStatus
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsEffect
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutinesAsync
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * seriesData carries the navigation inputs: the series id, an optional playlist id, and the flags
 * and season and episode numbers that control playback on open. playFlow, getSession,
 * environmentDataStore and errorHandler are also handed to the base class.
 */
internal class SeriesDetailsViewModel(
    private val seriesData: SeriesData,
    private val getSession: GetSession,
    private val getSeries: GetSeries,
    private val getSeasons: GetSeasons,
    private val getEpisodes: GetEpisodes,
    private val getUserStatus: GetUserStatus,
    private val addToMyList: AddToMyList,
    private val removeFromMyList: RemoveFromMyList,
    private val getRecommendation: GetRecommendation,
    private val mediaVideoDownloader: MediaVideoDownloader,
    private val downloadContent: DownloadContent,
    private val trackEvent: TrackEvent,
    private val downloadOnlyOnWifiOptionDataStore: DownloadOnlyOnWifiOptionDataStore,
    private val trackDownloadEvent: TrackDownloadEvent,
    private val getWidget: GetWidget,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val errorHandler: ErrorHandler,
    private val datadogLogger: DatadogLogger,
) : BasePlayViewModel<SeriesDetailsAction, SeriesDetailsState, SeriesDetailsEffect>(
    playFlow, getSession, environmentDataStore, errorHandler
) {

    /**
     * Gates downloads and My List changes: while it is false, those actions emit
     * NavigateToStartupActivity instead of doing any work.
     */
    internal var hasUser = false
    /**
     * Becomes true only at the end of onSeriesDataFetched, so a tab resume before the first load
     * finishes does not refetch the series playhead.
     */
    private var wasInitialized = false
    /**
     * Empty until getSeriesData stores the fetched series id here. The seasons, recommendations,
     * series playhead and download metadata all use it, so those calls depend on getSeriesData
     * having finished first.
     */
    private var seriesPlaylistId = ""
    /**
     * Starts true so the first screen resume refetches episode playheads. It is cleared only after
     * a successful fetch, and set again whenever an episode is played, so returning from the
     * player refreshes progress.
     */
    private var shouldRefreshEpisodesPlayhead = true
    /**
     * Holds the progress collector for the episodes of the current season, so
     * resetEpisodesDownloadStatus can cancel it before another season's collector starts.
     */
    private var collectEpisodesDownloadJob: Job? = null
    /**
     * Download starts run on this IO scope instead of viewModelScope, so their lifetime is
     * separate from the ViewModel's scope.
     */
    private val downloadCoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Sends any exception thrown inside the progress collector to errorHandler, because that
     * coroutine is started with launch rather than runCoroutine.
     */
    private val episodesDownloadJobErrorHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable -> errorHandler.onError(throwable) }
    /**
     * Maps a season id to that season's extras. Only seasons with non-empty extras are present, in
     * the order getSeasons returned them.
     */
    private var seriesExtras: Map<String, List<DetailsExtrasItem>> = mapOf()
    /**
     * Set on every episode download tap, so the network conflict dialog buttons can start the same
     * episode's download later.
     */
    private var currentSelectedEpisodeForDownload: Episode? = null

    init {
        // Autoplays at once when a playlist id was passed in. When no playlist id was passed,
        // onSeriesDataFetched handles play-on-open instead, so the two paths never both fire.
        if (seriesData.playlistId.isNullOrEmpty().not() && seriesData.shouldPlayContentOnInit) {
            setPlayAction(
                PlayContract.PlayAction.Play(
                    seriesData.playlistId!!,
                    playBehaviour = PlayBehaviour.AUTO_PLAY
                )
            )
        }
        // Session collection runs in its own coroutine, so a failure while loading data does not
        // stop it, and it does not wait for the data to load.
        viewModelScope.runCoroutine(
            block = { collectUserSession() },
            errorHandler = errorHandler::onError
        )
        // getSeriesData runs first and on its own because it sets seriesPlaylistId, which all
        // three of the following fetchers read. onSeriesDataFetched reads the playhead that
        // getSeriesPlayhead stores, so it depends on running after that fetch.
        viewModelScope.runCoroutine(
            block = {
                getSeriesData()
                viewModelScope.runCoroutinesAsync(
                    listOf(::getSeasonsData, ::getRecommendations, ::getSeriesPlayhead),
                    ::onSeriesDataFetched,
                    errorHandler::onError,
                )
            },
            errorHandler = errorHandler::onError
        )
    }

    override fun setInitialState(): SeriesDetailsState = SeriesDetailsState()

    /**
     * Maps each UI action to a state change, an effect, a play action or a coroutine. Work that
     * suspends or calls the network goes through runCoroutine with errorHandler.
     */
    override fun handleViewAction(action: SeriesDetailsAction) {
        when (action) {
            is SeriesDetailsAction.PrimaryActionClicked -> action.action?.run(::handleMediaPlayFlowAction)
            is SeriesDetailsAction.SecondaryActionClicked -> {
                // A secondary action is either a play-flow action, which may start playback, or a
                // basic action, which adds to or removes from My List. A null action is ignored.
                when (val mediaAction = action.action) {
                    is MediaActionInterface.MediaPlayFlowAction -> handleMediaPlayFlowAction(mediaAction)
                    is MediaActionInterface.MediaBasicAction -> handleMediaBasicAction(mediaAction)
                    null -> Unit
                }
            }

            is SeriesDetailsAction.OnResumeSeriesDetailsScreen -> {
                // Refetches only when flagged. For example, if the first episode playhead fetch
                // threw an ApiError, the flag is still true, so the next resume retries it.
                if (shouldRefreshEpisodesPlayhead) {
                    // No season is selected yet, either during the first load or when the series
                    // had no season to preselect, so there are no episodes to query.
                    if (uiState.value.selectedSeasonId.isNotEmpty()) {
                        viewModelScope.runCoroutine(
                            block = { getEpisodesPlayheads(uiState.value.selectedSeasonId) },
                            errorHandler = errorHandler::onError
                        )
                    }
                }
            }

            is SeriesDetailsAction.OnResumeSeriesDetailsTab -> {
                // Refreshes the resume progress and My List data after returning to the tab, but
                // only once the first load has completed.
                if (wasInitialized) {
                    viewModelScope.runCoroutine(
                        block = { getSeriesPlayhead() },
                        errorHandler = errorHandler::onError
                    )
                }
            }

            is SeriesDetailsAction.EpisodeClicked -> {
                // Marks episode playheads as stale, so the next screen resume fetches the progress
                // made in the player.
                shouldRefreshEpisodesPlayhead = true
                setPlayAction(PlayContract.PlayAction.Play(action.playlistId))
            }

            is SeriesDetailsAction.EpisodeCardClicked -> {
                // Toggles one card's expanded flag. For example, index 2 turns [false, false,
                // true] into [false, false, false]. An index outside the list leaves the state
                // unchanged.
                val currentList = uiState.value.episodesExpandState.getOrNull(action.index)
                val newList = uiState.value.episodesExpandState.toMutableList()
                if (currentList != null) {
                    newList[action.index] = currentList.not()
                    setState { copy(episodesExpandState = newList) }
                }
            }

            is SeriesDetailsAction.EpisodeDownloadClicked -> {
                // The episode is stored before onDownloadClicked runs, because both that method
                // and the later dialog handlers read it from the field.
                viewModelScope.runCoroutine(
                    block = {
                        currentSelectedEpisodeForDownload = action.episode
                        onDownloadClicked(action.isUserUsingWifi)
                    },
                    errorHandler = errorHandler::onError
                )
            }

            is SeriesDetailsAction.SeasonClicked -> viewModelScope.runCoroutine(
                block = {
                    setState { copy(selectedSeasonIndex = action.index, showSeasonsDialog = false) }
                    onSeasonClicked(action.seasonId)
                },
                errorHandler = errorHandler::onError
            )

            is SeriesDetailsAction.SeasonExtrasClicked -> setState {
                // Picks the tapped season's extras from the cached map, or an empty list when that
                // season has none, and closes the season picker.
                copy(
                    currentSelectedSeasonExtras = seriesExtras[action.seasonId] ?: emptyList(),
                    currentSelectedSeasonExtrasId = action.seasonId,
                    currentSelectedSeasonsExtrasIndex = action.index,
                    showSeasonsExtrasDialog = false
                )
            }

            is SeriesDetailsAction.PersonItemClicked -> setEffect {
                SeriesDetailsEffect.NavigateToSearchResultActivity(action.name)
            }

            is SeriesDetailsAction.MoreLikeThisItemClicked -> onMoreLikeThisItemClicked(action.moreLikeThisItem)

            is SeriesDetailsAction.DetailsExtrasClicked -> setPlayAction(PlayContract.PlayAction.Play(action.id))

            SeriesDetailsAction.EpisodesSeasonTextClicked -> setState { copy(showSeasonsDialog = true) }
            SeriesDetailsAction.ExtrasSeasonTextClicked -> setState { copy(showSeasonsExtrasDialog = true) }
            SeriesDetailsAction.OnEpisodesSeasonsDialogDismissed -> setState { copy(showSeasonsDialog = false) }
            SeriesDetailsAction.OnExtrasSeasonDialogDismissed -> setState { copy(showSeasonsExtrasDialog = false) }

            is SeriesDetailsAction.OnTabSelected -> setState { copy(currentSelectedTabIndex = action.tabIndex) }

            // Closes the dialog without downloading. The remembered episode stays set until the
            // next download tap replaces it.
            SeriesDetailsAction.DismissNetworkConflictDialog -> closeNetworkConflictDialog()
            is SeriesDetailsAction.OnNetworkConflictDialogAddToQueueClicked -> {
                // Queues the download with Wi-Fi required. Because isDownloadAddedToQueue is true,
                // the toast says the download will start on Wi-Fi.
                closeNetworkConflictDialog()
                downloadCoroutineScope.runCoroutine(
                    block = {
                        currentSelectedEpisodeForDownload?.let {
                            downloadEpisode(
                                episode = it,
                                isWifiConnectionRequired = true,
                                isDownloadAddedToQueue = true
                            )
                        }
                    },
                    errorHandler = errorHandler::onError,
                )
            }

            is SeriesDetailsAction.OnNetworkConflictDialogProceedClicked -> {
                // Downloads over the current connection, then turns the Wi-Fi-only preference off,
                // so later downloads skip the dialog.
                closeNetworkConflictDialog()
                downloadCoroutineScope.runCoroutine(
                    block = {
                        currentSelectedEpisodeForDownload?.let {
                            downloadEpisode(
                                episode = it,
                                isWifiConnectionRequired = false
                            )
                        }
                        enableDownloadOnMobileData()
                    },
                    errorHandler = errorHandler::onError,
                )
            }

            is SeriesDetailsAction.PauseDownload -> mediaVideoDownloader.pauseDownload(action.downloadId.toString())
            is SeriesDetailsAction.ResumeDownload -> mediaVideoDownloader.resumeDownload(action.downloadId.toString())
            is SeriesDetailsAction.BannerWidgetButtonClicked -> {
                // Only a BannerWidget has a button. Any other widget, or none at all, makes the
                // click do nothing.
                val bannerWidget = uiState.value.widget as? BannerWidget
                if (bannerWidget != null) {
                    // The click event is sent before the destination is examined, so it is tracked
                    // even for destination types that do nothing.
                    sendWidgetClickEvent(bannerWidget)
                    when (bannerWidget.destination.contentType) {
                        DestinationContentType.APP_SECTION -> {
                            when (bannerWidget.destination.id) {
                                // choose_plan is the only app section handled here. Any other
                                // app-section id does nothing.
                                CHOOSE_PLAN_DESTINATION -> {
                                    setEffect { SeriesDetailsEffect.NavigateToStartupActivity }
                                }
                            }
                        }

                        // For a web link, the destination id is used directly as the URL.
                        DestinationContentType.EXTERNAL_WEBLINK -> setEffect {
                            SeriesDetailsEffect.NavigateToBrowser(
                                bannerWidget.destination.id
                            )
                        }

                        DestinationContentType.COLLECTION -> setEffect {
                            SeriesDetailsEffect.NavigateToCollectionDetails(
                                bannerWidget.destination.id
                            )
                        }

                        // For a video destination, the destination id is passed to the player as
                        // the playlist id.
                        DestinationContentType.VIDEO -> setPlayAction(
                            PlayContract.PlayAction.Play(bannerWidget.destination.id)
                        )

                        else -> Unit
                    }
                }
            }

            is SeriesDetailsAction.DetailsScreenLoaded -> setState { copy(mediaTitle = action.title) }
            is SeriesDetailsAction.MsoClicked -> if (action.msoUrl.isNotEmpty())
                // An empty MSO URL is ignored, so no browser opens with a blank address.
                setEffect { SeriesDetailsEffect.NavigateToBrowser(url = action.msoUrl) }
            is SeriesDetailsAction.ScreenScrolled -> setState { copy(isMediaTitleDisplayed = action.isEndOfScreenReached) }
            SeriesDetailsAction.LogInActionClicked -> setEffect { SeriesDetailsEffect.NavigateToLogin }
        }
    }

    /**
     * Uses only episodes already cached in the state map for this season, and returns if that
     * season has not been loaded. Only MoviePlayhead results are kept. An ApiError is reported and
     * leaves shouldRefreshEpisodesPlayhead set, so a later resume retries. Any other exception
     * reaches the caller.
     */
    private suspend fun getEpisodesPlayheads(seasonId: String) {
        try {
            val episodes = uiState.value.episodes[seasonId] ?: return
            val ids = episodes.map { it.id }
            val playheads = getUserStatus(ids).extractData().filterIsInstance<MoviePlayhead>()
            setState { copy(episodesPlayheads = playheads) }
            shouldRefreshEpisodesPlayhead = false
        } catch (error: ApiError) {
            errorHandler.onError(error)
        }
    }

    /**
     * Collects the device session flow and passes each session to the collectUserSession overload
     * that takes a session. collectLatest cancels the handling of the previous session when a
     * newer one arrives.
     */
    private fun collectUserSession() {
        viewModelScope.runCoroutine(
            block = { getSession.deviceSessionFlow.collectLatest { session -> collectUserSession(session) } },
            errorHandler::onError
        )
    }

    /**
     * Six action types start playback, with the action's continuation context passed on. Every
     * other type is ignored.
     */
    private fun handleMediaPlayFlowAction(action: MediaActionInterface.MediaPlayFlowAction) = when (action.type) {
        MediaPlayFlowActionType.PLAY,
        MediaPlayFlowActionType.RESUME,
        MediaPlayFlowActionType.START_OVER,
        MediaPlayFlowActionType.WATCH_FREE,
        MediaPlayFlowActionType.WATCH_TRAILER,
        MediaPlayFlowActionType.SUBSCRIBE,
            -> setPlayAction(PlayContract.PlayAction.Play(action.id, action.continuationContext))

        else -> Unit
    }

    /**
     * Only the add and remove My List types are handled here. Any other basic action does nothing.
     */
    private fun handleMediaBasicAction(action: MediaActionInterface.MediaBasicAction) = when (action.type) {
        MediaBasicActionType.ADD_MY_LIST -> addToMyList()
        MediaBasicActionType.REMOVE_MY_LIST -> removeFromMyList()
        else -> Unit
    }

    /**
     * The seasons shown in the picker are mapped from the full data. The same raw data is then
     * scanned for extras, which also decides whether the extras tab is shown.
     */
    private suspend fun getSeasonsData() {
        val seasonsData = getSeasons(seriesPlaylistId).extractData()
        setState { copy(seasons = seasonsData.map(SeasonData::toSeason)) }
        handleExtrasSeasons(seasonsData)
    }

    /**
     * Keeps only seasons whose extras are non-empty, builds a picker list from them, and fills the
     * id-to-extras map in the same pass.
     */
    private fun handleExtrasSeasons(data: List<SeasonData>) {
        val extras = mutableMapOf<String, List<DetailsExtrasItem>>()
        val seasons = data.filter { it.extras.isNullOrEmpty().not() }.map { seasonDate ->
            Season(
                id = seasonDate.id,
                title = seasonDate.title,
                number = seasonDate.number
            ).also { extras[it.id] = seasonDate.extras ?: emptyList() }
        }
        setExtrasTabVisibility(seasons.isNotEmpty())
        seriesExtras = extras
        setState { copy(extrasSeasons = seasons) }
    }

    /**
     * When the extras tab must show but is missing, the whole tab list is rebuilt. With episodes
     * in the state map, the list is EPISODES followed by the defaults; without them, it is
     * MORE_LIKE_THIS, DETAILS_EXTRAS, CAST_AND_CREW. When the tab must hide, only DETAILS_EXTRAS
     * is removed.
     */
    private fun setExtrasTabVisibility(isVisible: Boolean) {
        if (isVisible) {
            if (uiState.value.tabs.contains(DetailsTabs.DETAILS_EXTRAS).not()) {
                if (uiState.value.episodes.isNotEmpty()) {
                    setState { copy(tabs = listOf(DetailsTabs.EPISODES) + DEFAULT_TABS) }
                } else {
                    setState { copy(tabs = DEFAULT_TABS) }
                }
            }
        } else setState { copy(tabs = tabs.filterNot { it == DetailsTabs.DETAILS_EXTRAS }) }
    }

    /**
     * Looks up the episode's status by movieId. A null status, meaning the episode is not in the
     * list, or any status other than the three handled ones, such as INITIALIZING, does nothing.
     * This stops a second tap while a download is starting.
     */
    private fun onDownloadClicked(isUserUsingWifi: Boolean) {
        val currentEpisodeDownloadStatus = uiState.value.episodesDownloadStatus.find {
            it.episodeMovieId == currentSelectedEpisodeForDownload?.movieId
        }?.downloadStatus
        if (hasUser.not()) {
            setEffect { SeriesDetailsEffect.NavigateToStartupActivity }
            return
        }

        when (currentEpisodeDownloadStatus) {
            DownloadStatus.DOWNLOADED -> setEffect {
                SeriesDetailsEffect.DisplayToast(DOWNLOAD_ALREADY_COMPLETED)
            }

            DownloadStatus.DOWNLOADING -> setEffect { SeriesDetailsEffect.DisplayToast(DOWNLOAD_ALREADY_STARTED) }
            // A new download starts only from READY_TO_DOWNLOAD, and the work runs on the separate
            // IO scope.
            DownloadStatus.READY_TO_DOWNLOAD -> downloadCoroutineScope.runCoroutine(
                block = { startEpisodeDownloadFlow(isUserUsingWifi) },
                errorHandler = errorHandler::onError
            )

            else -> Unit
        }
    }

    /**
     * Reads the first value of the Wi-Fi-only preference, treating an empty flow as false. If the
     * preference is on and the user is not on Wi-Fi, the dialog opens and nothing downloads.
     * Otherwise the preference value becomes isWifiConnectionRequired.
     */
    private suspend fun startEpisodeDownloadFlow(isUserUsingWifi: Boolean) {
        val isDownloadOnlyOnWifiOptionEnabled =
            downloadOnlyOnWifiOptionDataStore.getDownloadOnlyOnWifiOption().firstOrNull() ?: false
        if (isDownloadOnlyOnWifiOptionEnabled && isUserUsingWifi.not()) {
            showNetworkConflictDialog()
            return
        }
        currentSelectedEpisodeForDownload?.let {
            downloadEpisode(
                episode = it,
                isWifiConnectionRequired = isDownloadOnlyOnWifiOptionEnabled
            )
        }
    }

    /**
     * Saves the preference as false, so it stays off for later downloads.
     */
    private suspend fun enableDownloadOnMobileData() =
        downloadOnlyOnWifiOptionDataStore.saveDownloadOnlyOnWifiOption(false)

    private fun showNetworkConflictDialog() {
        setState { copy(showNetworkConflictDialog = true) }
    }

    private fun closeNetworkConflictDialog() {
        setState { copy(showNetworkConflictDialog = false) }
    }

    /**
     * Tracks the start event first, outside the try block. The episode is then marked
     * INITIALIZING, a downloadable episode is built with the series title, images and playlist id
     * from state, and it is handed to downloadContent. Any failure after the event is sent resets
     * the episode to READY_TO_DOWNLOAD through handleEpisodeDownloadError.
     */
    @OptIn(ExperimentalTime::class)
    private suspend fun downloadEpisode(
        episode: Episode,
        isWifiConnectionRequired: Boolean,
        isDownloadAddedToQueue: Boolean = false
    ) {
        withContext(Dispatchers.IO) {
            trackDownloadEvent(
                DownloadStarted(
                    screen = EventScreen.SHOW_DETAILS_PAGE.value,
                    resourceId = episode.id,
                    eventTime = Clock.System.now().toString()
                )
            )
        }
        try {
            // Only the matching episode becomes INITIALIZING. Entries are matched by movieId, and
            // every other entry is kept as it is.
            setState {
                copy(
                    episodesDownloadStatus = uiState.value.episodesDownloadStatus.map {
                        if (it.episodeMovieId == episode.movieId) {
                            EpisodeDownloadStatus(episode.movieId, DownloadStatus.INITIALIZING)
                        } else it
                    }
                )
            }
            // Series metadata comes from the loaded state: the large 4:3 and 16:9 story art and
            // seriesPlaylistId. This relies on getSeriesData having completed.
            val downloadableEpisode = episode.toDownloadableEpisode(
                seriesId = seriesData.id,
                seriesTitle = uiState.value.series.title,
                seriesImages = DownloadContentImage(
                    storyArt4By3Url = uiState.value.series.images.storyArt.image4By3.large,
                    storyArt16By9Url = uiState.value.series.images.storyArt.image16By9.large
                ),
                seriesPlaylistId = seriesPlaylistId,
                episodeNumber = episode.number,
                seasonNumber = episode.seasonNumber
            )
            // The download id is the episode's movieId as a string. This is the same key the
            // progress collector looks up.
            downloadContent(
                DownloadContentParams(
                    downloadableMedia = downloadableEpisode,
                    id = episode.movieId.toString(),
                    isDownloadOnlyOnWifiOptionEnabled = isWifiConnectionRequired
                )
            )
            // The toast wording depends on the path: the dialog's queue button shows the Wi-Fi
            // message, and every other path shows the starting message.
            setEffect {
                SeriesDetailsEffect.DisplayToast(
                    if (isDownloadAddedToQueue) DOWNLOAD_ADDED_IN_QUEUE else DOWNLOAD_IN_PROGRESS
                )
            }
        } catch (throwable: Throwable) {
            handleEpisodeDownloadError(throwable, episode)
        }
    }

    /**
     * An ApiError shows its first message, or an empty string if it has none. Any other throwable
     * shows the generic message. The episode goes back to READY_TO_DOWNLOAD so the user can tap
     * again.
     */
    private fun handleEpisodeDownloadError(throwable: Throwable, episodeData: Episode) {
        val toastMessage = if (throwable is ApiError) {
            throwable.messages.firstOrNull() ?: ""
        } else {
            GENERAL_DOWNLOADS_ERROR
        }

        setState {
            copy(
                episodesDownloadStatus = uiState.value.episodesDownloadStatus.map {
                    if (it.episodeMovieId == episodeData.movieId) {
                        EpisodeDownloadStatus(episodeData.movieId, DownloadStatus.READY_TO_DOWNLOAD)
                    } else it
                }
            )
        }
        setEffect { SeriesDetailsEffect.DisplayToast(toastMessage) }
    }

    /**
     * Fetches the series and stores its id as the playlist id. The cast and crew tab is removed
     * only when both lists are empty.
     */
    private suspend fun getSeriesData() {
        val series = getSeries(seriesData.id).extractData()
        // This call resolves to the private getWidget(String) method, not the use case. It
        // launches its own coroutine and is not awaited, so the widget may arrive after the series
        // data.
        series.widgetRefId?.toString()?.let { getWidget(it) }
        seriesPlaylistId = series.id
        setState { copy(series = series) }
        if (series.cast.isEmpty() && series.crew.isEmpty()) {
            setState { copy(tabs = tabs.filterNot { it == DetailsTabs.CAST_AND_CREW }) }
        }
    }

    /**
     * Any widget that is not a BannerWidget is stored as null, so the banner button handler
     * ignores it.
     */
    private fun getWidget(id: String) {
        viewModelScope.runCoroutine(
            block = {
                val widget = getWidget.invoke(id).extractData() as? BannerWidget
                setState { copy(widget = widget) }
            },
            errorHandler = errorHandler::onError
        )
    }

    /**
     * Chooses the season to preselect from the series playhead's next episode. It then ends the
     * loading state, marks initialization complete, and handles play-on-open when no playlist id
     * was passed in.
     */
    private fun onSeriesDataFetched() {
        viewModelScope.runCoroutine(
            block = {
                val preSelectedSeason = uiState.value.seriesPlayhead?.nextEpisodeDetails?.season?.id
                if (preSelectedSeason.isNullOrEmpty()) {
                    // No season to preselect, so the episodes tab is hidden
                    setState { copy(tabs = tabs.filterNot { it == DetailsTabs.EPISODES }) }
                } else {
                    // Loads that season's episodes, playheads and download progress.
                    // getSeasonExtras then picks the extras season using the map that
                    // getSeasonsData filled.
                    onSeasonClicked(preSelectedSeason)
                    getSeasonExtras(preSelectedSeason)
                }
                setState { copy(isLoading = false) }
                wasInitialized = true

                if (seriesData.playlistId.isNullOrEmpty()) {
                    // Playing content takes precedence over playing the trailer. A series without
                    // a trailer playlist id plays nothing.
                    when {
                        seriesData.shouldPlayContentOnInit -> playOnInit(
                            seriesData.seasonNumber,
                            seriesData.episodeNumber
                        )

                        seriesData.shouldPlayTrailerOnInit -> uiState.value.series.trailerPlaylistId?.let {
                            setPlayAction(PlayContract.PlayAction.Play(it))
                        }

                        else -> Unit
                    }
                }
            },
            errorHandler = errorHandler::onError
        )
    }

    /**
     * Example: if the preselected season s1 has no extras and the map is {s2: [a, b]}, then s2 and
     * [a, b] are selected. If the map is empty, nothing is selected.
     * currentSelectedSeasonsExtrasIndex is not changed here.
     */
    private fun getSeasonExtras(preSelectedSeasonId: String) {
        val extras = seriesExtras[preSelectedSeasonId]
        // If the preselected season has no extras but other seasons have,
        // the first season with extras is selected
        if (extras.isNullOrEmpty() && seriesExtras.isNotEmpty()) {
            setState {
                copy(currentSelectedSeasonExtras = seriesExtras.values.first(), currentSelectedSeasonExtrasId = seriesExtras.keys.first())
            }
            return
        }
        extras?.let { setState { copy(currentSelectedSeasonExtras = it, currentSelectedSeasonExtrasId = preSelectedSeasonId) } }
    }

    /**
     * Queries user status with the series playlist id and keeps the first result only if it is a
     * SeriesPlayhead. watchProgress is updated only when a playhead exists, while seriesPlayhead
     * is always overwritten, including with null.
     */
    private suspend fun getSeriesPlayhead() {
        val playhead = getUserStatus(listOf(seriesPlaylistId))
            .extractData()
            .firstOrNull() as? SeriesPlayhead

        playhead?.let {
            setState {
                copy(
                    watchProgress = getWatchProgressData(
                        position = it.position,
                        duration = it.nextEpisodeDetails.duration,
                        watchProgressText = it.timeRemaining
                    )
                )
            }
        }
        setState { copy(seriesPlayhead = playhead) }
    }

    /**
     * Example: position 600, duration 2400 and the text "20 min left" give progress 0.25. A zero
     * position, a zero duration or empty text returns null, so no bar is shown.
     */
    private fun getWatchProgressData(
        position: Int,
        duration: Int,
        watchProgressText: String
    ): WatchProgressData? =
        if (position != 0 && duration != 0 && watchProgressText.isNotEmpty()) {
            WatchProgressData(
                progress = (position.toFloat() / duration),
                text = watchProgressText
            )
        } else {
            null
        }

    /**
     * Returns early when the season is already selected. The previous progress collector is
     * cancelled before the new episodes load, and selectedSeasonId changes only at the end, so a
     * failure midway keeps the old id.
     */
    private suspend fun onSeasonClicked(seasonId: String) {
        if (uiState.value.selectedSeasonId == seasonId) return
        setState { copy(areEpisodesLoading = true) }
        resetEpisodesDownloadStatus()
        getEpisodes(seasonId)
        getEpisodesPlayheads(seasonId)
        setState { copy(areEpisodesLoading = false, selectedSeasonId = seasonId) }
    }

    /**
     * Resets every card to collapsed, one flag per fetched episode. The episodes are written into
     * the state's map in place, and only when that season has no entry or an empty one. Download
     * statuses and their collector are then rebuilt for the fetched list.
     */
    private suspend fun getEpisodes(seasonId: String) {
        val seasons = getEpisodes.invoke(seasonId).extractData()
        setState { copy(episodesExpandState = seasons.indices.map { false }) }
        if (uiState.value.episodes[seasonId].isNullOrEmpty()) {
            uiState.value.episodes[seasonId] = seasons
        }
        initializeEpisodesDownloadStatus(seasons)
        collectEpisodesDownloadStatus(seasons)
    }

    /**
     * Every episode starts as READY_TO_DOWNLOAD. The progress collector later overwrites the
     * entries that have a download record.
     */
    private fun initializeEpisodesDownloadStatus(episodes: List<Episode>) {
        val episodesDownloadStatus = episodes.map {
            EpisodeDownloadStatus(it.movieId, DownloadStatus.READY_TO_DOWNLOAD)
        }
        setState { copy(episodesDownloadStatus = episodesDownloadStatus) }
    }

    /**
     * collectLatest drops the handling of an older progress map when a newer one arrives. Episodes
     * missing from the map keep their current status, and a null progress value is shown as 0.
     */
    private fun collectEpisodesDownloadStatus(episodes: List<Episode>) {
        collectEpisodesDownloadJob = viewModelScope.launch(episodesDownloadJobErrorHandler) {
            // Progress updates are debounced by 300 ms, and each episode's progress is looked up
            // by its movieId as a string.
            mediaVideoDownloader.getProgressFlow()
                .debounce(DOWNLOAD_STATUS_DEBOUNCE_TIME)
                .collectLatest { progresses ->
                    episodes.forEach { episode ->
                        progresses[episode.movieId.toString()]?.let { progress ->
                            updateEpisodeDownloadStatus(
                                EpisodeDownloadStatus(episode.movieId, progress.toDownloadStatus(), progress.progress ?: 0)
                            )
                        }
                    }
                }
        }
    }

    /**
     * Replaces the entry with the same movieId. If no entry matches, the list is unchanged and no
     * entry is added.
     */
    private fun updateEpisodeDownloadStatus(episodeDownloadStatus: EpisodeDownloadStatus) {
        val episodesDownloadStatus = uiState.value.episodesDownloadStatus.map {
            if (it.episodeMovieId == episodeDownloadStatus.episodeMovieId) episodeDownloadStatus else it
        }
        setState { copy(episodesDownloadStatus = episodesDownloadStatus) }
    }

    /**
     * Clears the statuses and stops the old season's collector, so its updates cannot reach the
     * next season's list.
     */
    private fun resetEpisodesDownloadStatus() {
        setState { copy(episodesDownloadStatus = emptyList()) }
        collectEpisodesDownloadJob?.cancel()
    }

    /**
     * Without both numbers, the series itself autoplays. Otherwise the season is matched by number
     * as text, so "2" matches number 2. An unknown season plays nothing. After the season loads,
     * the matching episode autoplays.
     */
    private suspend fun playOnInit(seasonNumber: String?, episodeNumber: String?) {
        if (seasonNumber.isNullOrEmpty() || episodeNumber.isNullOrEmpty()) {
            setPlayAction(PlayContract.PlayAction.Play(uiState.value.series.id, playBehaviour = PlayBehaviour.AUTO_PLAY))
            return
        }

        val season = uiState.value.seasons.find { it.number.toString() == seasonNumber } ?: return
        onSeasonClicked(season.id)

        uiState.value.episodes[season.id]?.find { episode ->
            episode.number.toString() == episodeNumber
        }?.let { episode ->
            setPlayAction(PlayContract.PlayAction.Play(episode.id, playBehaviour = PlayBehaviour.AUTO_PLAY))
            // The episode has started playing, so the next screen resume refetches its playhead.
            shouldRefreshEpisodesPlayhead = true
        } ?: viewModelScope.runCoroutine(
            block = {
                getEpisodes(season.id)
                uiState.value.episodes[season.id]?.find { episode ->
                    episode.number.toString() == episodeNumber
                }?.let { episode ->
                    setPlayAction(PlayContract.PlayAction.Play(episode.id, playBehaviour = PlayBehaviour.AUTO_PLAY))
                    // If the first lookup found nothing, this retry fetches the season's episodes
                    // again and searches once more.
                    shouldRefreshEpisodesPlayhead = true
                }
            },
            errorHandler = errorHandler::onError
        )
    }

    /**
     * Users without a session go to the startup screen. Otherwise the item is added, the series
     * playhead is refetched because it holds the queued item id that removal needs, and the event
     * is tracked after those calls.
     */
    private fun addToMyList() {
        if (hasUser.not()) {
            setEffect { SeriesDetailsEffect.NavigateToStartupActivity }
            return
        }
        viewModelScope.runCoroutine(
            block = {
                addToMyList(AddMyListParams(seriesData.id, MyListItemType.SERIES))
                getSeriesPlayhead()
                trackEvent.enqueue(
                    AddToMyListEvent(
                        screen = EventScreen.SHOW_DETAILS_PAGE.value,
                        resourceId = uiState.value.series.id
                    )
                )
            },
            errorHandler = errorHandler::onError
        )
    }

    /**
     * Removal needs the queued item id from the current series playhead. When that playhead is
     * null, nothing happens.
     */
    private fun removeFromMyList() {
        if (hasUser.not()) {
            setEffect { SeriesDetailsEffect.NavigateToStartupActivity }
            return
        }
        uiState.value.seriesPlayhead?.let { playhead ->
            viewModelScope.runCoroutine(
                block = {
                    removeFromMyList(RemoveFromMyListParams(listOf(playhead.queuedItemId)))
                    getSeriesPlayhead()
                    trackEvent.enqueue(
                        RemoveFromMyListEvent(
                            screen = EventScreen.SHOW_DETAILS_PAGE.value,
                            resourceId = uiState.value.series.id
                        )
                    )
                },
                errorHandler = errorHandler::onError
            )
        }
    }

    /**
     * Movies and series open their own details screens. Any other item type navigates nowhere and
     * is reported to Crashlytics and Datadog as a warning.
     */
    private fun onMoreLikeThisItemClicked(moreLikeThisItem: RecommendationItem) = when (moreLikeThisItem.type) {
        CollectionItemType.MOVIE -> setEffect {
            SeriesDetailsEffect.NavigateToMovieDetails(moreLikeThisItem.id, moreLikeThisItem.playlistId)
        }

        CollectionItemType.SERIES -> setEffect {
            SeriesDetailsEffect.NavigateToSeriesDetails(moreLikeThisItem.id, moreLikeThisItem.playlistId)
        }

        else -> {
            val error = UnsupportedOperationException(
                "Don't know how to handle this type of collection item" +
                    "${moreLikeThisItem.type} with the id ${moreLikeThisItem.id}"
            )
            FirebaseCrashlytics.getInstance().recordException(error)
            datadogLogger.logWarn(throwable = error)
        }
    }

    /**
     * An empty result hides the More Like This tab. The loaded flag is set in both cases, so the
     * UI can tell an empty result from a load still in progress.
     */
    private suspend fun getRecommendations() {
        val recommendations = getRecommendation(GetRecommendationParams(seriesPlaylistId)).extractData()
        if (recommendations.isEmpty()) {
            setState {
                copy(
                    tabs = tabs.filterNot { it == DetailsTabs.MORE_LIKE_THIS },
                    moreLikeThisItemsLoaded = true
                )
            }
        } else {
            setState { copy(moreLikeThisItems = recommendations, moreLikeThisItemsLoaded = true) }
        }
    }

    /**
     * Builds the banner click event from the widget's fields and the series short name. The
     * destination type is sent as its lowercase enum name.
     */
    private fun sendWidgetClickEvent(widget: BannerWidget) = trackEvent.enqueue(
        WidgetClickEvent(
            id = widget.id.toInt(),
            key = widget.key,
            templateName = widget.templateName,
            cta = widget.ctaText,
            selectionName = uiState.value.series.shortName,
            screen = EventScreen.SHOW_DETAILS_PAGE.value,
            contentType = widget.destination.contentType.name.lowercase(),
            destination = widget.destination.id
        )
    )

    companion object {
        // Debounce window in milliseconds for download progress updates.
        private const val DOWNLOAD_STATUS_DEBOUNCE_TIME = 300L
        // Tab order used when the extras tab is restored. EPISODES is put in front of these only
        // when episodes are present.
        private val DEFAULT_TABS =
            listOf(DetailsTabs.MORE_LIKE_THIS, DetailsTabs.DETAILS_EXTRAS, DetailsTabs.CAST_AND_CREW)
        private const val DOWNLOAD_ALREADY_COMPLETED = "Already downloaded. Go to Downloads to watch."
        private const val DOWNLOAD_IN_PROGRESS = "Your download is starting..."
        private const val DOWNLOAD_ALREADY_STARTED = "Download already started."
        private const val DOWNLOAD_ADDED_IN_QUEUE = "Your download will start once you connect to Wi-Fi"
        private const val GENERAL_DOWNLOADS_ERROR = "Something went wrong"
        // The app-section destination id that opens the startup screen from a banner.
        internal const val CHOOSE_PLAN_DESTINATION = "choose_plan"
    }
}
