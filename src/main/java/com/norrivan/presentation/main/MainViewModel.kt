/*
 * Runs the main screen's shell: it turns network, session, user-status and player-result flows
 * into MainState changes, and turns view actions and deeplinks into one-off MainEffect
 * navigations. The init block starts four collectors, each through runCoroutine on viewModelScope
 * and each reporting failures to errorHandler. Three private fields carry state between these
 * paths: hasUser is written by the device-session collector and read on resume;
 * networkStatusAvailableJob stops two offline syncs from running at once; deeplinkHandled makes
 * deeplink handling a one-time event. Menu items come from getMenu, and the last good result is
 * stored in settingsDataStore for offline fallback.
 */
package com.norrivan.presentation.main

import androidx.lifecycle.viewModelScope
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.domain.extractData
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.useCase.GetMenu
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.HandleDownloadsOnUserChanged
import com.norrivan.domain.useCase.SyncDownloadEvents
import com.norrivan.domain.useCase.SyncOfflineHeartbeat
import com.norrivan.domain.useCase.SyncTrackDownloadEvents
import com.norrivan.domain.useCase.UpdateDownloadedContentPlayhead
import com.norrivan.presentation.core.datadogTracking.NetworkStatusTrackAction
import com.norrivan.presentation.myList.MyListContract
import com.norrivan.presentation.player.PlayerResultHandler
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

/**
 * Takes its use cases, stores and loggers through the constructor, with state, actions and effects
 * typed by MainContract.
 */
class MainViewModel(
    private val getSession: GetSession,
    private val settingsDataStore: SettingsDataStore,
    private val handleDownloadsOnUserChanged: HandleDownloadsOnUserChanged,
    private val getMenu: GetMenu,
    private val errorHandler: ErrorHandler,
    private val datadogLogger: DatadogLogger,
    private val updateOfflinePlayheads: UpdateDownloadedContentPlayhead,
    private val networkStatusTracker: NetworkStatusTracker,
    private val syncTrackDownloadEvents: SyncTrackDownloadEvents,
    private val syncDownloadEvents: SyncDownloadEvents,
    private val syncOfflineHeartbeat: SyncOfflineHeartbeat
) : BaseViewModel<MainContract.MainAction, MainContract.MainState, MainContract.MainEffect>() {

    /**
     * Whether the current device session has a user
     */
    private var hasUser: Boolean = false
    
    /**
     * Holds the running offline sync started by runSyncFromOffline; the sync block sets it back to
     * null once all four steps finish.
     */
    private var networkStatusAvailableJob: Job? = null

    /**
     * Becomes true at the end of handleDeeplink, even for HOME and unknown screens, so every later
     * DeeplinkReceived action is ignored for the life of this ViewModel.
     */
    private var deeplinkHandled = false

    /**
     * Each collector is handed viewModelScope, so none of them needs manual cancellation here.
     */
    init {
        startCollectingNetworkStatus()

        startCollectingUserStatus()
        // Wrapped inline because collectDeviceSession is a suspend function, not a self-launching
        // starter like the other three.
        runCoroutine(
            scope = viewModelScope, block = {
                collectDeviceSession()
            }, onError = errorHandler::onError
        )

        startCollectionPlayerResultFlow()
    }

    /**
     * All fields start at the MainState constructor defaults.
     */
    override fun setInitialState(): MainContract.MainState {
        return MainContract.MainState()
    }

    override fun handleViewAction(action: MainContract.MainAction) {
        when (action) {
            is MainContract.MainAction.NavigationDestinationChanged -> {
                // Stores the route so handleOnResume can tell whether MY_LIST is the selected
                // item.
                setState {
                    copy(selectedMenuItemRoute = action.route)
                }
            }

            is MainContract.MainAction.TakeUserToStartup -> {
                setEffect {
                    // This path always opens startup with startSubscribeFlow false, unlike the
                    // STARTUP deeplink, which passes the payload's startSubscribeFlow.
                    MainContract.MainEffect.NavigateToStartup(startSubscribeFlow = false)
                }
            }

            is MainContract.MainAction.OnResume -> {
                handleOnResume()
            }

            is MainContract.MainAction.MenuItemClicked -> {
                handleMenuItemClicked(action.route)
            }

            is MainContract.MainAction.DeeplinkReceived -> {
                handleDeeplink(action.screen)
            }

            is MainContract.MainAction.DismissNetworkDialog -> {
                // Only lasts for the current outage: the network collector sets this back to false
                // on the next non-AVAILABLE status.
                setState {
                    copy(dismissedNetworkDialog = true)
                }
            }
        }
    }

    private fun startCollectionPlayerResultFlow() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                PlayerResultHandler.resultFlow.collectLatest { result ->
                    when (result.second) {
                        CollectionItemType.MOVIE -> {
                            setEffect {
                                MainContract.MainEffect.NavigateToMovieDetailsWithPopBackStack(result.first)
                            }
                        }

                        CollectionItemType.SERIES -> {
                            setEffect {
                                MainContract.MainEffect.NavigateToSeriesDetailsWithPopBackStack(result.first)
                            }
                        }

                        else -> {}
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    private fun getMenuItems() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val menuItems = getMenu(Unit).extractData()
                setState {
                    copy(menuItems = menuItems)
                }
                settingsDataStore.saveMenuItems(menuItems)
            },
            onError = { error ->
                if (error is NetworkError) {
                    getBackupMenuItems()
                } else {
                    errorHandler.onError(error)
                }
            },
        )
    }

    private fun getBackupMenuItems() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val menuItems = settingsDataStore.getMenuItems().firstOrNull() ?: emptyList()
                setState {
                    copy(menuItems = menuItems)
                }
            },
            onError = errorHandler::onError,
        )
    }

    private suspend fun collectDeviceSession() {
        getSession.deviceSessionFlow.collectLatest {
            // A null session or a null hasUser counts as no user. Example: session null gives
            // hasUser false, and onSessionChange is skipped because userId is unreachable.
            hasUser = it?.hasUser == true
            it?.userId?.let { id -> onSessionChange(id) }
        }
    }

    private fun startCollectingUserStatus() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                getSession.userStatus.collect {
                    // The emitted value is ignored: every userStatus emission simply reloads the
                    // menu.
                    getMenuItems()
                }
            },
            onError = errorHandler::onError
        )
    }

    private fun startCollectingNetworkStatus() {
        runCoroutine(
            scope = viewModelScope,
            block = { 
                networkStatusTracker.networkStatus.collectLatest { newStatus ->
                    trackNetworkStatusInDatadog(newStatus)
                    // AVAILABLE starts the offline sync and sets both flags true, which marks the
                    // dialog dismissed. Any other status sets both false, so the dialog flag opens
                    // again on every outage.
                    if(newStatus == NetworkStatus.AVAILABLE) {
                        runSyncFromOffline()
                        setState {
                            copy(
                                hasInternetConnection = true,
                                dismissedNetworkDialog = true
                            )
                        }
                    } else {
                        setState {
                            copy(
                                hasInternetConnection = false,
                                dismissedNetworkDialog = false
                            )
                        }
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    private fun trackNetworkStatusInDatadog(networkStatus: NetworkStatus) {
        // As an expression this when must be exhaustive without an else, so AVAILABLE and
        // UNAVAILABLE are the only NetworkStatus cases.
        val action = when (networkStatus) {
            is NetworkStatus.AVAILABLE -> {
                NetworkStatusTrackAction.AVAILABLE.value
            }

            is NetworkStatus.UNAVAILABLE -> {
                NetworkStatusTrackAction.UNAVAILABLE.value
            }
        }
        // Records one custom RUM action per status change, named by the track action's value, with
        // no attributes.
        GlobalRumMonitor.get().addAction(
            type = RumActionType.CUSTOM,
            name = action,
            attributes = emptyMap()
        )
    }

    private fun runSyncFromOffline() {
        // Skip if a sync is already running
        if (networkStatusAvailableJob?.isActive == true) return

        // The four steps run one after another in this order. If one throws, the remaining steps
        // are skipped and onError is called, so the field is not reset to null. The isActive check
        // above still allows the next AVAILABLE status to start a new sync once that job has
        // ended.
        networkStatusAvailableJob = runCoroutineJob(
            scope = viewModelScope,
            block = {
                syncOfflineHeartbeat(Unit)
                syncTrackDownloadEvents(Unit)
                syncDownloadEvents(Unit)
                updateOfflinePlayheads(Unit)
                networkStatusAvailableJob = null
            },
            onError = errorHandler::onError
        )
    }

    private fun handleMenuItemClicked(route: String) {
        // The LOGIN route gets its own dedicated effect instead of the generic route navigation
        // used for every other item.
        if (route == MenuRoute.LOGIN.value) {
            setEffect {
                MainContract.MainEffect.NavigateToLoginScreen
            }
        } else {
            setEffect {
                MainContract.MainEffect.NavigateTo(route)
            }
        }
    }

    private fun handleOnResume() {
        // Example: with MY_LIST selected and hasUser false after the session changes, resuming
        // sets HOME as selected and navigates there. With a user present, or with any other route
        // selected, resume does nothing.
        if (hasUser.not() && uiState.value.selectedMenuItemRoute == MenuRoute.MY_LIST.value) {
            setState {
                copy(selectedMenuItemRoute = MenuRoute.HOME.value)
            }
            setEffect {
                MainContract.MainEffect.NavigateTo(
                    route = MenuRoute.HOME.value
                )
            }
        }
    }

    private fun onSessionChange(userId: Long) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                withContext(Dispatchers.IO) {
                    handleDownloadsOnUserChanged(userId)
                }
            },
            onError = errorHandler::onError
        )
    }

    /**
     * Maps a splash deeplink screen to a single navigation effect. When a payload is required and
     * is missing or of the wrong type, no effect is sent.
     */
    private fun handleDeeplink(screenWithPayLoad: SplashContract.ScreenWithPayLoad<*>) {
        // A deeplink is handled only once
        if (deeplinkHandled) {
            return
        }

        when (screenWithPayLoad.screen) {
            // HOME sends no effect but still consumes the one-time deeplink.
            SplashContract.DeeplinkScreen.HOME -> {

            }

            SplashContract.DeeplinkScreen.STARTUP -> {
                // Defaults to false when the payload is absent or is not a StartupTuple.
                val startSubscribeFlow =
                    (screenWithPayLoad.payload as? SplashContract.StartupTuple)?.startSubscribeFlow
                        ?: false

                setEffect {
                    MainContract.MainEffect.NavigateToStartup(
                        startSubscribeFlow = startSubscribeFlow
                    )
                }
            }

            SplashContract.DeeplinkScreen.MOVIES -> {
                setEffect {
                    MainContract.MainEffect.NavigateTo(MenuRoute.MOVIES.value)
                }
            }

            SplashContract.DeeplinkScreen.SERIES -> {
                setEffect {
                    MainContract.MainEffect.NavigateTo(MenuRoute.SERIES.value)
                }
            }

            SplashContract.DeeplinkScreen.LIVE_TV -> {
                setEffect {
                    MainContract.MainEffect.NavigateTo(MenuRoute.LIVE_TV.value)
                }

            }

            SplashContract.DeeplinkScreen.SETTINGS -> {
               setEffect {
                   MainContract.MainEffect.NavigateToSettings
               }
            }

            SplashContract.DeeplinkScreen.HELP -> {
                setEffect {
                    MainContract.MainEffect.NavigateToHelp
                }
            }

            SplashContract.DeeplinkScreen.SEARCH -> {
                setEffect {
                    MainContract.MainEffect.NavigateToSearch
                }
            }

            SplashContract.DeeplinkScreen.MY_LIST -> {
                setEffect {
                    MainContract.MainEffect.NavigateTo(MenuRoute.MY_LIST.value)
                }
            }

            SplashContract.DeeplinkScreen.QUEUE -> {
                setEffect {

                    // QUEUE opens MyList on the MY_LIST tab by its position, while the MY_LIST
                    // deeplink uses the generic route navigation instead.
                    MainContract.MainEffect.NavigateToMyList(MyListContract.MyListTabs.MY_LIST.position)
                }

            }

            SplashContract.DeeplinkScreen.DOWNLOADS -> {
                setEffect {
                    MainContract.MainEffect.NavigateToMyList(MyListContract.MyListTabs.DOWNLOADS.position)
                }
            }


            SplashContract.DeeplinkScreen.MOVIE_DETAILS -> {
                // Without a MovieDetailsTuple payload nothing navigates, yet the deeplink still
                // counts as handled.
                val payload = screenWithPayLoad.payload as? SplashContract.MovieDetailsTuple

                payload?.let {
                    setEffect {
                        MainContract.MainEffect.NavigateToMovieDetails(
                            id = it.id,
                            action = it.action,
                        )
                    }
                }
            }

            SplashContract.DeeplinkScreen.SERIES_DETAILS -> {
                // Season and episode numbers are passed through as given, for
                // NavigateToSeriesDetails to use.
                val payload = screenWithPayLoad.payload as? SplashContract.SeriesDetailsTuple
                payload?.let {
                    setEffect {
                        MainContract.MainEffect.NavigateToSeriesDetails(
                            id = it.id,
                            action = it.action,
                            seasonNumber =  it.seasonNumber,
                            episodeNumber =  it.episodeNumber
                        )
                    }
                }
            }

            SplashContract.DeeplinkScreen.COLLECTION_DETAILS -> {
                // The collection id must arrive as a plain String payload; any other type is
                // ignored.
                val collectionId = screenWithPayLoad.payload as? String
                collectionId?.let {
                    setEffect {
                        MainContract.MainEffect.NavigateToCollectionDetails(
                            id = it
                        )
                    }
                }
            }

            SplashContract.DeeplinkScreen.CONNECT -> {
                setEffect {
                    MainContract.MainEffect.NavigateToActivateDevice
                }
            }

             SplashContract.DeeplinkScreen.CONTENT_CARDS -> {
                setEffect {
                    MainContract.MainEffect.NavigateToBrazeNotification
                }
            }

            else -> {
                // Unknown screens cause no navigation; they are recorded to Crashlytics and logged
                // as a warning through datadogLogger.
                val exception = IllegalArgumentException(
                    "Unknown deeplink screen: ${screenWithPayLoad.screen}"
                )
                FirebaseCrashlytics.getInstance()
                    .recordException(exception)

                datadogLogger.logWarn(
                    throwable = exception
                )
            }
        }

        // Reached after every branch, including the no-op and unknown ones, so only the first
        // deeplink ever acts.
        deeplinkHandled = true
    }
}
