/*
 * Drives the downloads screen: it keeps a map of downloaded movies and series in UI state, and
 * turns user actions into deletes, license renewals, pause and resume calls, poster downloads and
 * playback, with analytics events along the way. At construction it starts collecting the
 * getDownloads flow, grouping episodes under their series id and movies under their own id, and it
 * follows network status into hasInternetConnection. handleViewAction maps actions to state
 * changes or to work started through runCoroutine on viewModelScope, whose failures mostly go to
 * errorHandler, while analytics and the heartbeat lookup switch to the injected coroutineContext.
 * Playback passes a resume check that either navigates with a resume position or stores a dialog
 * state for the user to answer. The same class also serves the older DownloadContract screen,
 * whose calls become actions and whose LiveData fields are fed from state and effects once
 * populate has run.
 */
package com.norrivan.presentation.myList.download

import androidx.lifecycle.viewModelScope
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.domain.analytics.events.DeleteAllSeriesEpisodes
import com.norrivan.domain.analytics.events.DeleteDownloadedContent
import com.norrivan.domain.analytics.events.DownloadsTabViewed
import com.norrivan.domain.analytics.events.SeriesDownloadsScreenViewed
import com.norrivan.domain.analytics.events.WatchDownloadedContent
import com.norrivan.domain.analytics.events.DeleteAllDownloadedContent as DeleteAllDownloadedContentEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.useCase.DeleteAllDownloadedContent
import com.norrivan.domain.useCase.DeleteDownload
import com.norrivan.domain.useCase.DeleteDownloadParams
import com.norrivan.domain.useCase.DeleteDownloadedSeries
import com.norrivan.domain.useCase.DownloadSeriesPoster
import com.norrivan.domain.useCase.DownloadSeriesPosterParams
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.RenewLicense
import com.norrivan.domain.useCase.TrackDownloadEvent
import com.norrivan.domain.useCase.series.GetSeriesPoster
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsAction
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsEffect
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsState
import com.norrivan.presentation.myList.download.DownloadsContract.ResumeContentWatching
import com.norrivan.presentation.player.offline.toPlayContent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import com.norrivan.presentation.player.offline.DownloadTuple
import com.norrivan.presentationcommon.core.SingleLiveEvent
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * Serves two views at once: the action, state and effect contract of BaseViewModel and the
 * DownloadContract.ViewModel interface of the older screen. The injected coroutineContext is used
 * only through withContext, for analytics calls and the heartbeat lookup; other work runs in
 * viewModelScope's own context. internalFolder and externalFolder are handed to each item view
 * model built from a download.
 */
@OptIn(ExperimentalTime::class)
class DownloadsViewModel(
    private val coroutineContext: CoroutineContext,
    private val downloadSeriesPoster: DownloadSeriesPoster,
    private val getDownloads: GetDownloads,
    private val renewLicense: RenewLicense,
    private val internalFolder: File,
    private val externalFolder: File,
    private val deleteDownload: DeleteDownload,
    private val mediaVideoDownloader: MediaVideoDownloader,
    private val deleteAllDownloadedContent: DeleteAllDownloadedContent,
    private val deleteDownloadedSeries: DeleteDownloadedSeries,
    private val urlService: UrlService,
    private val getSeriesPoster: GetSeriesPoster,
    private val trackDownloadEvent: TrackDownloadEvent,
    private val datadogLogger: DatadogLogger,
    private val offlineHeartbeatDBRepository: OfflineHeartbeatDBRepository,
    private val networkStatusTracker: NetworkStatusTracker,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<
        DownloadsContract.DownloadsAction, DownloadsContract.DownloadsState, DownloadsContract.DownloadsEffect
        >(), DownloadContract.ViewModel {

    private var wasActionSent = false

    // Both collectors start as soon as the ViewModel exists and stay active until viewModelScope
    // is cancelled.
    init {
        collectDownloads()
        listenToNetworkStatus()
    }

    override fun setInitialState(): DownloadsState = DownloadsState()

    // Dialog actions are plain state toggles; confirmed deletes first start their analytics event
    // and then the delete, in separate runCoroutine calls.
    override fun handleViewAction(action: DownloadsAction) {
        when (action) {
            is DownloadsAction.RemoveAllItemsClicked -> {
                setState { copy(showRemoveAllItemsDialog = true) }
            }

            is DownloadsAction.RemoveAllDialogDismissed -> {
                setState { copy(showRemoveAllItemsDialog = false) }
            }

            is DownloadsAction.RemoveAllEpisodesClicked -> {
                setState { copy(showRemoveAllEpisodesDialog = true) }
            }

            is DownloadsAction.RemoveAllEpisodesConfirmed -> {
                // The tracked id is the seriesPlaylistId of the first episode in the first season
                // group of the open series, or an empty string when no series is open; the delete
                // itself uses seriesId instead.
                val seriesId =
                    uiState.value.currentSelectedSeries?.values?.firstOrNull()?.firstOrNull()?.seriesPlaylistId ?: ""
                trackDeleteAllEpisodes(seriesId)
                deleteAllEpisodes()
                setState { copy(showRemoveAllEpisodesDialog = false) }
            }

            is DownloadsAction.RemoveAllConfirmed -> {
                trackDeleteAllContent()
                deleteAllItems()
                setState { copy(showRemoveAllItemsDialog = false) }
            }

            is DownloadsAction.RemoveItem -> {
                // The event carries the playlist id, while delete() uses both item.id and the
                // playlist id.
                trackDeleteDownloadItemEvent(action.downloadItemViewModel.downloadItemData.playlistId)
                deleteItem(action.downloadItemViewModel)
            }

            is DownloadsAction.RenewLicenseClicked -> {
                // Resolves to the override below that takes a DownloadItemViewModel, not to the
                // use case property of the same name.
                renewLicense(action.downloadItemViewModel)
            }

            is DownloadsAction.PauseDownload -> {
                // Pause and resume go straight to the downloader by download id, with no state
                // change here.
                mediaVideoDownloader.pauseDownload(action.downloadId)
            }

            is DownloadsAction.DownloadPoster -> {
                // Starts the poster fetch and, separately, empties items after 2000 ms; items
                // stays empty until collectDownloads or checkIfDownloadsExpired writes a new
                // getDownloads result.
                downloadSeriesPoster(action.seriesId, action.episodeId, action.seriesTitle)
                runCoroutine(
                    scope = viewModelScope,
                    block = {
                        delay(2000)
                        setState { copy(items = emptyMap()) }
                    },
                    onError = {
                        errorHandler.onError(it)
                    },
                )
            }

            is DownloadsAction.ResumeDownload -> {
                mediaVideoDownloader.resumeDownload(action.downloadId)
            }

            is DownloadsAction.OnResume -> {
                // Every resume re-reads the downloads once for the expiry check and sends the
                // screen-view event again.
                runCoroutine(
                    scope = viewModelScope,
                    block = { checkIfDownloadsExpired() },
                    onError = { errorHandler.onError(it) },
                )
                sendScreenEvent()
            }

            is DownloadsAction.SeriesClicked -> {
                // The analytics event runs in its own coroutine while getEpisodes selects the
                // series at once from the items already in state.
                runCoroutine(
                    scope = viewModelScope,
                    block = { withContext(coroutineContext) { trackDownloadEvent(SeriesDownloadsScreenViewed(eventTime = Clock.System.now().toString())) } },
                    onError = { errorHandler.onError(it) },
                )
                getEpisodes(action.seriesId)
            }

            is DownloadsAction.DismissRemoveAllEpisodesDialog -> setState {
                copy(showRemoveAllEpisodesDialog = false)
            }

            is DownloadsAction.DismissRemoveAllItemsDialog -> setState {
                copy(showRemoveAllItemsDialog = false)
            }

            is DownloadsAction.DismissEpisodesTab -> {
                // Clearing currentSelectedSeries closes the episodes panel; the RUM action is then
                // recorded in a coroutine with an empty attribute map.
                setState { copy(currentSelectedSeries = null) }
                runCoroutine(
                    scope = viewModelScope,
                    block = {
                        GlobalRumMonitor.get().addAction(
                            RumActionType.CUSTOM,
                            DownloadsTabTrackAction.DISMISS_EPISODES_TAB.value,
                            emptyMap(),
                        )
                    },
                    onError = { errorHandler.onError(it) },
                )
            }

            is DownloadsAction.DismissResumeWatchingDialog -> {
                // Replacing it with a default ResumeContentWatching drops both the stored item and
                // its resume time.
                setState {
                    copy(
                        resumeWatchingDialog = ResumeContentWatching(),
                    )
                }
            }

            is DownloadsAction.PlayClicked -> runCoroutine(
                scope = viewModelScope,
                block = { setRouteTooPlayer(action.downloadItemViewModel) },
                onError = { errorHandler.onError(it) },
            )

            is DownloadsAction.PlayContent -> playContent(action.downloadItemViewModel, action.shouldResume)
        }
    }

    // Decides between playing right away and asking the user. The resume time held in the dialog
    // state and the locally stored heartbeat position are both in seconds, are scaled to
    // milliseconds and are tested against 0..180000, that is three minutes.
    private suspend fun setRouteTooPlayer(item: DownloadItemViewModel) {
        withContext(coroutineContext) {
            val resumeTime = uiState.value.resumeWatchingDialog.resumeWatchingTime * 1000
            val localTime = offlineHeartbeatDBRepository.getOfflineHeartbeatById(
                item.id,
            )?.lastPosition?.times(1000)
            // The state value is checked first: resumeWatchingTime 120 gives 120000, inside the
            // range, so playback resumes at once. Failing that, a heartbeat lastPosition of 90
            // gives 90000 and also resumes. With 300 seconds in both, 300000 is out of range and
            // the dialog state is set with the item and the state's resume time.
            when {
                resumeTime in (0..180000) -> playContent(item, true)
                localTime in (0..180000) -> playContent(item, true)
                else -> {
                    setState {
                        copy(
                            resumeWatchingDialog =
                            ResumeContentWatching(
                                item,
                                resumeWatchingTime = uiState.value.resumeWatchingDialog.resumeWatchingTime,
                            ),
                        )
                    }
                }
            }
        }
    }

    // Starts the watch analytics event in a separate coroutine, emits NavigateToPlayer and resets
    // the dialog. With shouldResume false the start position is 0, so PlayContent sent from play()
    // starts from the beginning.
    private fun playContent(item: DownloadItemViewModel, shouldResume: Boolean) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                withContext(coroutineContext) {
                    trackDownloadEvent(
                        WatchDownloadedContent(
                            resourceId = item.downloadItemData.playlistId,
                            eventTime = Clock.System.now().toString(),
                            heartbeatToken = item.downloadItemData.heartbeatToken,
                        )
                    )
                }
            },
            onError = { errorHandler.onError(it) },
        )
        // Resume position is stored in seconds; the player expects milliseconds
        setEffect {
            // In populate this effect becomes a DownloadTuple paired with playingId.
            DownloadsEffect.NavigateToPlayer(
                item.toPlayContent(
                    if (shouldResume) uiState.value.resumeWatchingDialog.resumeWatchingTime * 1000 else 0L,
                ),
            )
        }
        // The reset follows setEffect, whose builder reads resumeWatchingTime from the state.
        setState { copy(resumeWatchingDialog = ResumeContentWatching()) }
    }

    // Failures go to handleDeletionError rather than errorHandler, so network errors reach the
    // view as a toast.
    override fun deleteItem(item: DownloadItemViewModel) {
        runCoroutine(
            scope = viewModelScope,
            block = { delete(item) },
            onError = ::handleDeletionError,
        )
    }

    // The items in state are not touched here; they change when collectDownloads receives a new
    // getDownloads value.
    private fun deleteAllItems() {
        runCoroutine(
            scope = viewModelScope,
            block = { deleteAllDownloadedContent(Unit) },
            onError = { errorHandler.onError(it) },
        )
    }

    // Reads the seriesId of the first episode of the open series when the coroutine runs; with no
    // series open nothing is deleted and no error is raised.
    private fun deleteAllEpisodes() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                uiState.value.currentSelectedSeries?.values?.firstOrNull()?.firstOrNull()?.seriesId?.let { seriesId ->
                    deleteDownloadedSeries(seriesId)
                }
            },
            onError = { errorHandler.onError(it) },
        )
    }

    // Event time is the current instant as ISO-8601 text from Clock.System.now(); the tracking
    // call runs in coroutineContext, as in the other two delete trackers.
    private fun trackDeleteAllEpisodes(seriesId: String) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                withContext(coroutineContext) {
                    trackDownloadEvent(
                        DeleteAllSeriesEpisodes(
                            resourceId = seriesId,
                            eventTime = Clock.System.now().toString(),
                        )
                    )
                }
            },
            onError = { errorHandler.onError(it) },
        )
    }

    private fun trackDeleteAllContent() {
        runCoroutine(
            scope = viewModelScope,
            block = { withContext(coroutineContext) { trackDownloadEvent(DeleteAllDownloadedContentEvent(eventTime = Clock.System.now().toString())) } },
            onError = { errorHandler.onError(it) },
        )
    }

    private fun trackDeleteDownloadItemEvent(resourceId: String) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                withContext(coroutineContext) {
                    trackDownloadEvent(
                        DeleteDownloadedContent(
                            resourceId = resourceId,
                            eventTime = Clock.System.now().toString(),
                        )
                    )
                }
            },
            onError = { errorHandler.onError(it) },
        )
    }

    // Clears items and the open series in a coroutine, then shows a no-network toast for a
    // NetworkError or reports any other error to Crashlytics and as a Datadog warning.
    private fun handleDeletionError(error: Throwable) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                setState { copy(items = emptyMap()) }
                setState { copy(currentSelectedSeries = null) }
            },
            onError = { errorHandler.onError(it) },
        )
        if (error is NetworkError) {
            setEffect { DownloadsEffect.ShowToast(R.string.delete_download_no_network) }
        } else {
            FirebaseCrashlytics.getInstance().recordException(error)
            datadogLogger.logWarn(throwable = error)
        }
    }

    // Looks the series up by id in items; a missing key or a movie entry yields null, which closes
    // the panel. Episodes are grouped by season in the order seasons first appear and sorted by
    // episode number within each: S2E3, S1E2, S1E1 becomes {2: [E3], 1: [E1, E2]}.
    private fun getEpisodes(seriesId: String) {
        val episodes = (uiState.value.items.get(seriesId) as? DownloadSeriesItem)?.episodes
            ?.groupBy { it.seasonNumber }
            ?.mapValues { it.value.sortedBy { episode -> episode.episodeNumber } }
        setState { copy(currentSelectedSeries = episodes) }
    }

    // Takes a single snapshot of getDownloads with first(), rebuilds items the same way
    // collectDownloads does, then refreshes the open series so its episode list matches the new
    // items.
    private fun checkIfDownloadsExpired() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val items =
                    getDownloads(Unit).first().map {
                        it.toDownloadItemViewmodel(internalFolder, externalFolder)
                    }
                val itemViewModels = items.groupBy { if (it is DownloadEpisodeItemViewModel) it.seriesId.orEmpty() else it.id }
                val downloadItems =
                    itemViewModels.mapValues {
                        // The first element decides the kind: a movie key becomes a
                        // DownloadMovieItem of that movie, a series key a DownloadSeriesItem of
                        // all its episodes, with title, id and poster path taken from the first
                        // episode and each falling back to an empty string.
                        when (val item = it.value.first()) {
                            is DownloadMovieItemViewModel -> {
                                DownloadMovieItem(itemViewModels?.get(it.key)?.first() as DownloadMovieItemViewModel)
                            }

                            is DownloadEpisodeItemViewModel -> {
                                DownloadSeriesItem(
                                    itemViewModels
                                        ?.get(it.key)
                                        ?.map { downloadItemViewModel -> downloadItemViewModel as DownloadEpisodeItemViewModel },
                                    (
                                        itemViewModels.get(
                                            it.key,
                                        )?.first() as DownloadEpisodeItemViewModel
                                        ).seriesTitle ?: "",
                                    (
                                        itemViewModels.get(
                                            it.key,
                                        )?.first() as DownloadEpisodeItemViewModel
                                        ).seriesId ?: "",
                                    (
                                        itemViewModels.get(
                                            it.key,
                                        )?.first() as DownloadEpisodeItemViewModel
                                        ).seriesPosterFile.value?.absolutePath ?: "",
                                )
                            }
                        }
                    }
                setState { copy(items = downloadItems) }
                refreshCurrentSelectedSeriesEpisodes()
            },
            onError = {
                errorHandler.onError(it)
            },
        )
    }

    // Follows getDownloads; collectLatest drops the mapping of a list that is superseded before it
    // finishes. Unlike checkIfDownloadsExpired it leaves currentSelectedSeries unchanged.
    private fun collectDownloads() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                getDownloads(Unit).collectLatest {
                    val items =
                        it.map { item ->
                            item.toDownloadItemViewmodel(internalFolder, externalFolder)
                        }
                    // Same grouping and per-key mapping as in checkIfDownloadsExpired.
                    val itemViewModels = items.groupBy { if (it is DownloadEpisodeItemViewModel) it.seriesId.orEmpty() else it.id }
                    val downloadItems =
                        itemViewModels.mapValues { element ->
                            when (val item = element.value.first()) {
                                is DownloadMovieItemViewModel -> {
                                    DownloadMovieItem(
                                        itemViewModels?.get(
                                            element.key,
                                        )?.first() as DownloadMovieItemViewModel,
                                    )
                                }

                                is DownloadEpisodeItemViewModel -> {
                                    DownloadSeriesItem(
                                        itemViewModels?.get(element.key)
                                            ?.map { isItem -> isItem as DownloadEpisodeItemViewModel },
                                        (
                                            itemViewModels.get(
                                                element.key,
                                            )?.first() as DownloadEpisodeItemViewModel
                                            ).seriesTitle ?: "",
                                        (
                                            itemViewModels.get(
                                                element.key,
                                            )?.first() as DownloadEpisodeItemViewModel
                                            ).seriesId ?: "",
                                        (
                                            itemViewModels.get(
                                                element.key,
                                            )?.first() as DownloadEpisodeItemViewModel
                                            ).seriesPosterFile.value?.absolutePath
                                            ?: "",
                                    )
                                }
                            }
                        }
                    setState { copy(items = downloadItems) }
                }
            },
            onError = { errorHandler.onError(it) },
        )
    }

    // Records a RUM action, then resolves the poster URL for the series and passes it with the
    // series title and episode id to the use case; a null URL becomes an empty string.
    private fun downloadSeriesPoster(seriesId: String, episodeId: String, seriesTitle: String) {
        val attributes = mapOf<String, String>()
        GlobalRumMonitor.get().addAction(
            RumActionType.CUSTOM,
            DownloadsTabTrackAction.DOWNLOAD_POSTER.value,
            attributes,
        )
        // Inside the block the one-argument call resolves to the downloadSeriesPoster use case
        // property, not to this three-argument method.
        runCoroutine(
            scope = viewModelScope,
            block = {
                val seriesImage = getSeriesPoster(seriesId).extractData()
                downloadSeriesPoster(
                    DownloadSeriesPosterParams(
                        fileUrl = seriesImage.orEmpty(),
                        seriesTitle = seriesTitle,
                        episodeId = episodeId,
                    ),
                )
            },
            onError = { errorHandler.onError(it) },
        )
    }

    // Re-runs getEpisodes for the open series, keyed by its first episode's seriesId, so a series
    // whose downloads are gone from items is closed.
    private fun refreshCurrentSelectedSeriesEpisodes() {
        if (uiState.value.currentSelectedSeries?.values != null) {
            getEpisodes(
                uiState.value.currentSelectedSeries?.values?.first()?.first()?.seriesId ?: "",
            )
        }
    }

    override fun sendScreenEvent() {
        runCoroutine(
            scope = viewModelScope,
            block = { withContext(coroutineContext) { trackDownloadEvent(DownloadsTabViewed(eventTime = Clock.System.now().toString())) } },
            onError = { errorHandler.onError(it) },
        )
    }

    // The older downloads screen (DownloadFragment): its rows from the state above, its clicks through the actions
    // above; its play and toast events from this model's effects, collected only once that screen populates it.
    private var viewCallback: DownloadContract.View? = null
    // Holds the populate job; once it is set, later populate calls only resend OnResume.
    private var rows: Job? = null
    // Only play() sets it; it travels with the next NavigateToPlayer as the DownloadTuple id.
    private var playingId = ""
    override val navigateToPlay = SingleLiveEvent<DownloadTuple>()
    override val navigateToLanding = SingleLiveEvent<Boolean>()
    override val navigateToStartup = SingleLiveEvent<Boolean>()
    override val canNavigateToDetails = ObservableField(true)
    override val navigateToDetails = SingleLiveEvent<Int>()
    override val showToast = MutableLiveData<Int>()

    override fun setViewCallback(viewCallback: DownloadContract.View) {
        this.viewCallback = viewCallback
    }

    // Starts with the expiry check and screen event, then launches one collector of effects and
    // one of items.
    override fun populate() {
        setAction(DownloadsAction.OnResume)
        rows = rows ?: viewModelScope.launch {
            launch {
                effect.collect {
                    when (it) {
                        is DownloadsEffect.NavigateToPlayer -> navigateToPlay.value = DownloadTuple(it.playContent, playingId)
                        is DownloadsEffect.ShowToast -> showToast(it.stringId)
                    }
                }
            }
            // distinctUntilChanged skips emissions whose items map equals the previous one, as
            // when only dialog or network flags change. Series add their episodes and movies their
            // single movie: {s9: [e1, e2], m1} flattens to [e1, e2, m1]; an empty map shows the
            // empty state.
            uiState.map { it.items }.distinctUntilChanged().collect { items ->
                val downloads = items.values.flatMap { if (it is DownloadSeriesItem) it.episodes.orEmpty() else listOf((it as DownloadMovieItem).movie) }
                if (downloads.isEmpty()) viewCallback?.showEmptyState() else viewCallback?.setDownloads(downloads.toMutableList())
            }
        }
    }

    // The network status is followed from the start (listenToNetworkStatus).
    override fun refresh() = Unit

    // playingId is set before the action so the tuple built from the resulting effect carries this
    // item's id.
    override fun play(downloadItemViewModel: DownloadItemViewModel) {
        playingId = downloadItemViewModel.id
        setAction(DownloadsAction.PlayContent(downloadItemViewModel, shouldResume = false))
    }

    // Goes straight to the confirmed path, so the analytics event and the delete run without the
    // confirm dialog.
    override fun deleteAll() = setAction(DownloadsAction.RemoveAllConfirmed)

    // Effects collected in populate land here on viewModelScope's main thread, which setting
    // MutableLiveData.value requires.
    override fun showToast(stringId: Int) {
        showToast.value = stringId
    }

    // id must be a decimal integer string; toInt throws NumberFormatException otherwise.
    override fun onDetailsPressed(id: String) {
        navigateToDetails.value = id.toInt()
    }

    // A null or empty seriesId makes a movie item and any other value an episode item; both get
    // the downloader, logger, folders, urlService and this ViewModel's viewModelScope, so their
    // coroutines end with it.
    private fun DownloadItemData.toDownloadItemViewmodel(
        internalFolder: File,
        externalFolder: File,
    ) = when (this.seriesId) {
        null, "" -> {
            DownloadMovieItemViewModel(
                this,
                mediaVideoDownloader,
                datadogLogger,
                internalFolder,
                externalFolder,
                urlService,
                viewModelScope,
            )
        }

        else -> {
            DownloadEpisodeItemViewModel(
                this,
                mediaVideoDownloader,
                datadogLogger,
                internalFolder,
                externalFolder,
                urlService,
                viewModelScope,
            )
        }
    }

    // Each AVAILABLE or UNAVAILABLE emission sets hasInternetConnection; collectLatest means only
    // the newest status is applied.
    private fun listenToNetworkStatus() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                networkStatusTracker.networkStatus.collectLatest { networkStatus ->
                    when (networkStatus) {
                        NetworkStatus.AVAILABLE -> {
                            setState {
                                copy(hasInternetConnection = true)
                            }
                        }

                        NetworkStatus.UNAVAILABLE -> {
                            setState {
                                copy(hasInternetConnection = false)
                            }
                        }
                    }
                }
            },
            onError = { errorHandler.onError(it) },
        )
    }

    // Shows a renewing toast before the call and an error toast on failure, besides passing the
    // error to errorHandler. The inner renewLicense call takes DownloadItemData and so resolves to
    // the use case property, not to this method.
    override fun renewLicense(item: DownloadItemViewModel) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                setEffect { DownloadsContract.DownloadsEffect.ShowToast(R.string.download_renewing) }
                renewLicense(item.downloadItemData)
            },
            onError = {
                setEffect { DownloadsContract.DownloadsEffect.ShowToast(R.string.download_renew_error) }
                errorHandler.onError(it)
            },
        )
    }

    // Deletion is keyed by the item's id as movieId plus its playlist id; failures propagate to
    // the caller's onError.
    private suspend fun delete(item: DownloadItemViewModel) {
        deleteDownload(
            DeleteDownloadParams(
                movieId = item.id,
                playlistId = item.downloadItemData.playlistId,
            ),
        )
    }

    companion object {
        val resumeAction = Action(text = "Resume Watching")
        val startOverAction = Action(text = "Start from Beginning")
    }
}
