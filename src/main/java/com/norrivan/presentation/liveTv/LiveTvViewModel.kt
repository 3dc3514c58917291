/*
 * Runs the live TV screen: user actions become state changes and one-shot effects, and the channel
 * list is loaded and then loaded again shortly after the earliest upcoming programme start. Resume
 * checks downloads, loads channels and sends a screen event, while pause cancels the pending
 * refresh. Login and network status are collected from init into the same state, and losing the
 * network triggers a downloads check. The older screen's contract is served from the same loaded
 * channels and actions, with its playback delegated to a separate PlayViewModel.
 */
package com.norrivan.presentation.liveTv

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.model.Channel
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.GetLiveTvChannels
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.presentation.liveTv.LiveTvContract.LiveTvAction
import com.norrivan.presentation.liveTv.LiveTvContract.LiveTvEffect
import com.norrivan.presentation.liveTv.LiveTvContract.LiveTvState
import com.norrivan.presentation.core.PlayContract as OlderPlayContract
import com.norrivan.presentation.core.PlayViewModel
import com.norrivan.presentation.liveTV.LiveTVContract
import com.norrivan.presentation.liveTV.LiveTvItemViewModel
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.PlayContract
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.firstOrNull

class LiveTvViewModel(
    private val getLiveTvChannels: GetLiveTvChannels,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val getSession: GetSession,
    private val trackEvent: TrackEvent,
    private val networkStatusTracker: NetworkStatusTracker,
    private val getDownloads: GetDownloads,
    private val errorHandler: ErrorHandler,
    playFlowInteractor: PlayFlowInteractor,
    schedulerProvider: SchedulerProvider,
) : BasePlayViewModel<LiveTvAction, LiveTvState, LiveTvEffect>(
        playFlow,
        getSession,
        environmentDataStore,
        errorHandler,
    ),
    LiveTVContract.ViewModel,
    // The older screen (LiveTVFragment) plays through the older play view model, as its lists do.
    OlderPlayContract.ViewModel by PlayViewModel(playFlowInteractor, trackEvent, errorHandler, schedulerProvider) {
    /**
     * Raw channels from the last load, written by populate and read by the channels flow together
     * with uiState.
     */
    private val liveChannels = MutableStateFlow<List<Channel>>(emptyList())
    /**
     * The single pending refresh. Each new schedule replaces it, and pause cancels it.
     */
    private var timer: Timer? = null
    /**
     * Earliest nextItemStartTime seen in the last load, in seconds, since scheduleRefresh
     * multiplies it by 1000. It is reset to Long.MAX_VALUE at the start of every load.
     */
    private var minTime = Long.MAX_VALUE

    override fun setInitialState(): LiveTvState = LiveTvState()

    override fun handleViewAction(action: LiveTvAction) {
        when (action) {
            is LiveTvAction.OnItemClicked -> {
                setEffect {
                    LiveTvEffect.NavigateToDetails(
                        action.nowPlayingMediaId,
                        action.type,
                    )
                }
            }

            is LiveTvAction.PlayChannel -> {
                // The new screen plays through the base class's play action, while the older
                // screen's playChannel below uses play instead.
                setPlayAction(PlayContract.PlayAction.Play(action.playlistId))
            }

            is LiveTvAction.OnResume -> {
                // The downloads check and the load run as separate coroutines, so their order here
                // does not order their results.
                checkIfDownloadsExist()
                populate()
                sendScreenEvent()
            }

            is LiveTvAction.OnPause -> {
                // Stops refreshes while the screen is hidden. The next resume loads again and
                // schedules a new timer.
                cancelTimer()
            }

            is LiveTvAction.MsoClicked -> {
                // An empty URL produces no effect, so nothing opens.
                if (action.url.isNotEmpty()) {
                    setEffect {
                        LiveTvEffect.NavigateToBrowser(action.url)
                    }
                }
            }

            is LiveTvAction.SettingsClicked -> {
                setEffect {
                    LiveTvEffect.NavigateToSettings
                }
            }
        }
    }

    /**
     * These two collectors live as long as viewModelScope, independent of resume and pause.
     */
    init {
        startCollectUserStatus()
        getNetworkStatus()
    }

    private fun populate() {
        viewModelScope.runCoroutine(
            block = {
                // Earliest next start time of the current list decides the next refresh
                minTime = Long.MAX_VALUE
                liveChannels.value = getLiveTvChannels(Unit).extractData()
                val channels =
                    liveChannels.value.map { channel ->
                        if (minTime > channel.nextItemStartTime) {
                            // For next starts of 1700 and 1500, minTime ends at 1500.
                            minTime = channel.nextItemStartTime
                        }
                        channel.toChannelItem()
                    }

                setState {
                    // Clearing isLoading also ends the older screen's skeleton through
                    // shouldShowSkeletonLoading. After this, the earliest start is raised to at
                    // least LiveTvContract.MIN_REFRESH_TIME before scheduling.
                    copy(
                        channels = channels,
                        isLoading = false,
                    )
                }
                scheduleRefresh(if (minTime > LiveTvContract.MIN_REFRESH_TIME) minTime else LiveTvContract.MIN_REFRESH_TIME)
            },
            errorHandler = {
                errorHandler.onError(it)
            },
        )

        // Launched right after the load starts, without waiting for it, so session flags may
        // arrive before or after the channels.
        getAgeRestriction()
    }

    private fun getNetworkStatus() {
        viewModelScope.runCoroutine(
            block = {
                networkStatusTracker.networkStatus.collectLatest { status ->
                    setState { copy(networkStatus = status) }
                    // When offline, state is updated with whether downloads exist, so the screen
                    // can redirect to them.
                    if (status == NetworkStatus.UNAVAILABLE) {
                        checkIfDownloadsExist()
                    }
                }
            },
            errorHandler = {
                errorHandler.onError(it)
            },
        )
    }

    /**
     * Only the first emission of getDownloads is read. A missing (null) or empty result sets the
     * flag to false.
     */
    private fun checkIfDownloadsExist() {
        viewModelScope.runCoroutine(
            block = {
                val result = getDownloads(Unit).firstOrNull()
                val hasDownloads = if (result.isNullOrEmpty()) false else true
                setState { copy(shouldRedirectToDownloads = hasDownloads) }
            },
            errorHandler = {
                errorHandler.onError(it)
            },
        )
    }

    override fun sendScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.LIVE_TV))
    }

    // The older screen's view of this model: its rows (loaded, and refreshed as above, once it shows them)
    // and its clicks, through the actions above.
    override val shouldShowSkeletonLoading = uiState.map { it.isLoading }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    /**
     * Re-emits whenever the channel list or any state changes, for example when hasUser flips on
     * login. Every new collection runs populate again through onStart.
     */
    override val channels = combine(liveChannels, uiState) { channels, state ->
        channels.map { LiveTvItemViewModel(it, state.hasUser, showMoreDetails = true) }
    }.onStart { populate() }
    /**
     * Turns each NavigateToDetails effect into the id it carries, for the older screen.
     */
    override val navigateToDetails = effect.filterIsInstance<LiveTvEffect.NavigateToDetails>().map { it.id }

    override fun onItemClicked(channel: LiveTvItemViewModel?) {
        // A null row is ignored, and every click from this screen is sent as a MOVIE item.
        channel?.let { setAction(LiveTvAction.OnItemClicked(it.nowPlayingMediaId, CollectionItemType.MOVIE)) }
    }

    override fun playChannel(playlistId: String) = play(playlistId)

    private fun scheduleRefresh(nextStartTime: Long) {
        // Example: a start of 1500 s gives 1,500,000 ms. If the clock reads 1,440,000 ms, timeDiff
        // is 60,000 and the reload fires after 70,000 ms.
        val epochTime = nextStartTime.toMilliseconds()
        val timeDiff = epochTime - System.currentTimeMillis()

        // A start that is now or past schedules nothing and leaves any earlier timer as it was.
        if (timeDiff > 0) {
            timer?.cancel()
            timer =
                Timer().also {
                    it.schedule(
                        object : TimerTask() {
                            // Runs on the Timer's own thread. populate only launches work in
                            // viewModelScope from here.
                            override fun run() {
                                populate()
                            }
                        },
                        timeDiff + DELAY_MS,
                    )
                }
        }
    }

    /**
     * Cancels the pending task. The field keeps the cancelled Timer until the next schedule
     * replaces it.
     */
    private fun cancelTimer() {
        timer?.cancel()
    }

    private fun startCollectUserStatus() {
        viewModelScope.runCoroutine(
            block = {
                getSession.userStatus.collectLatest { isLoggedIn ->
                    setState { copy(hasUser = isLoggedIn) }
                }
            },
            errorHandler = {
                errorHandler.onError(it)
            },
        )
    }

    /**
     * Reads the session once per load. A null entitled is stored as false.
     */
    private fun getAgeRestriction() {
        viewModelScope.runCoroutine(
            block = {
                val session = getSession(Unit).extractData()
                setState {
                    copy(
                        entitled = session.entitled ?: false,
                        ageRestricted = session.ageRestricted,
                    )
                }
            },
            errorHandler = {
                errorHandler.onError(it)
            },
        )
    }

    /**
     * A duration of 0.0 shows as an empty string. Otherwise it is divided by 60 and rounded, so
     * 5400.0 gives "90 Min" and 89.0 gives "1 Min".
     */
    private fun Channel.toChannelItem(): ChannelItem =
        ChannelItem(
            imageUrl = nowPlaying.image,
            name = this.name,
            shortName = this.shortName,
            playlistId = this.id,
            nowPlayingTitle = nowPlaying.title,
            nowPlayingRating = nowPlaying.rating,
            nowPlayingReleaseYear = nowPlaying.releaseYear,
            nowPlayingDuration =
                if (nowPlaying.duration == 0.0) {
                    ""
                } else {
                    "${(nowPlaying.duration / 60.0).roundToInt()} Min"
                },
            nowPlayingMediaId = nowPlaying.id,
            type = nowPlaying.type,
        )

    /**
     * Converts the channel's start time from seconds to epoch milliseconds.
     */
    private fun Long.toMilliseconds(): Long = this * 1000

    companion object {
        /**
         * Extra wait after a programme's start before reloading, added to the computed delay.
         */
        private const val DELAY_MS = 10000
    }
}
