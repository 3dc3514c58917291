/*
 * Drives the splash screen. It waits for six named startup tasks to finish, then checks the user's
 * age signal and routes the app to its first screen, which an incoming deeplink can choose. On
 * construction it starts a collector on a replaying shared flow of task names and then loads the
 * session, the settings and a data-store flag. Each finishTask call marks one Task and emits its
 * name, and the collector reacts by starting purchase collection, restoring purchases or
 * processing the deeplink, then re-checks whether all tasks are done. Every navigation except the
 * downloads fallback passes a check that settings report an operational status; otherwise a notice
 * is shown.
 */
package com.norrivan.presentation.splash

import android.content.res.Resources
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.data.dataStore.Offer
import com.norrivan.data.dataStore.OfferDataStore
import com.norrivan.domain.analytics.events.OpenDeeplink
import com.norrivan.domain.analytics.events.WatchFromWidgetEvent
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Settings
import com.norrivan.domain.model.StatusValueType
import com.norrivan.domain.useCase.ChangePrivacyPolicies
import com.norrivan.domain.useCase.ChangePrivacyPoliciesParams
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GetShouldShowSplashVideo
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.Deeplink
import com.norrivan.presentation.core.datadogTracking.SplashTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackDeeplink
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.splash.SplashContract.DeeplinkScreen
import com.norrivan.presentation.splash.SplashContract.MovieDetailsTuple
import com.norrivan.presentation.splash.SplashContract.ScreenWithPayLoad
import com.norrivan.presentation.splash.SplashContract.SeriesDetailsTuple
import com.norrivan.presentation.splash.SplashContract.SplashAction
import com.norrivan.presentation.splash.SplashContract.SplashEffect
import com.norrivan.presentation.splash.SplashContract.SplashState
import com.norrivan.presentation.splash.SplashContract.StartupTuple
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.builders.runCoroutinesAsync
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

/**
 * Takes SplashAction inputs and produces SplashState and SplashEffect outputs. purchaseService is
 * internal rather than private, so it is visible across the module.
 */
class SplashViewModel(
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val changePrivacyPolicies: ChangePrivacyPolicies,
    private val getSettings: GetSettings,
    private val settingsDataStore: SettingsDataStore,
    private val getShouldShowSplashVideo: GetShouldShowSplashVideo,
    private val offerDataStore: OfferDataStore,
    private val deeplinkProcessor: DeeplinkProcessor,
    private val resources: Resources,
    internal val purchaseService: PurchaseService,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val datadogLogger: DatadogLogger,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<SplashAction, SplashState, SplashEffect>() {

    /**
     * Starts from the default SplashState. showVideo, showAgeRestrictionOverlay and showNotice are
     * set later through copy.
     */
    override fun setInitialState(): SplashState = SplashState()

    /**
     * Holds the raw deeplink string and the played-from-widget flag. DeeplinkReceived sets it, and
     * checkKochavaDeeplink may replace the string with the processor's result while keeping the
     * flag. When it is null, routing proceeds as if the app started without a deeplink.
     */
    private var deeplinkData: Pair<String, Boolean>? = null
    /**
     * Read once during initialization. Together with settings still being null, it makes onError
     * navigate to downloads.
     */
    private var ovxEnabled = false
    /**
     * Set when PurchaseVerified reports authentication. It lets startedWithoutValidDeeplink go
     * home even when the cached session has no user.
     */
    private var hasUserAuthenticated = false
    /**
     * Cached by getSession. While it is null, continueWithDeeplink treats the user as neither
     * logged in nor entitled.
     */
    private var session: DeviceSession? = null
    /**
     * Cached by getSettingsData. While it is null, the status checks fail, the home-screen flag
     * reads false and the kochava step is skipped.
     */
    private var settings: Settings? = null
    /**
     * Keeps the handle of the purchase collector so that collectPurchasesStatus starts at most one
     * active collector, although it is called from two places.
     */
    private var collectPurchaseServiceResponseJob: Job? = null
    /**
     * Copied from the deeplink tuple in checkDeeplink before tracking and handling. It chooses
     * between the widget event and the open-deeplink event and adds the widget source attribute.
     */
    private var playedFromWidget = false
    /**
     * With replay = 1, the most recent task name is handed to a collector that subscribes after it
     * was emitted.
     */
    private val tasksCompletion = MutableSharedFlow<String>(replay = 1)
    /**
     * These are the gates for routing, and all six must be finished. The names must match the
     * strings passed to finishTask exactly. A name not in this list, such as a typo, is silently
     * ignored by finishTask.
     */
    internal val tasks = listOf(
        Task("settingsLoaded"),
        Task("userDataInitialization"),
        Task("splashVideoEnded"),
        Task("purchaseVerification"),
        Task("kochavaVerification"),
        Task("deeplinkSaved"),
    )

    init {
        // The collector is started before initializeUserData, so the names emitted during
        // initialization reach it.
        startCollectingTaskCompletion()
        initializeUserData()
    }

    override fun handleViewAction(action: SplashAction) {
        when (action) {
            is SplashAction.SplashVideoEnded -> finishTask("splashVideoEnded")
            is SplashAction.StartStartupVideoFlow -> startSplashVideoFlow(action.appVersion)
            is SplashAction.PurchaseVerified ->
                viewModelScope.runCoroutine({
                    // Marks the purchase gate whether or not the user authenticated.
                    finishTask("purchaseVerification")

                    if (action.hasUserAuthenticated) {
                        // refreshSession only invalidates the cached use-case session and leaves
                        // the session field as it was, so the next line records authentication
                        // separately for startedWithoutValidDeeplink.
                        refreshSession()
                        hasUserAuthenticated = true
                    }
                }, errorHandler::onError)

            is SplashAction.FrictionlessRestore -> frictionlessRestore(action.idToken)
            is SplashAction.LogException ->
                FirebaseCrashlytics.getInstance().recordException(action.exception).also {
                    // The same exception goes to Crashlytics and to the Datadog logger as a
                    // warning; no state changes.
                    datadogLogger.logWarn(throwable = action.exception)
                }

            is SplashAction.DeeplinkReceived -> onDeeplinkReceived(action.data, action.playedFromWidget)
        }
    }

    /**
     * Finishing deeplinkSaved is the only path to checkKochavaDeeplink, and that is the only place
     * kochavaVerification finishes. Routing therefore waits for this action.
     */
    private fun onDeeplinkReceived(deeplink: String, playedFromWidget: Boolean) {
        deeplinkData = Pair(deeplink, playedFromWidget)
        finishTask("deeplinkSaved")
    }

    private fun startSplashVideoFlow(appVersion: String) {
        viewModelScope.runCoroutine({
            // Asks the use case, using the app version, whether the video should play this launch.
            val shouldShowSplashVideo = getShouldShowSplashVideo(appVersion)

            // When no video is shown, the video gate finishes at once. Otherwise it waits for the
            // SplashVideoEnded action. finishTask only launches a coroutine, so calling it inside
            // the reducer does not block the state update.
            setState { copy(showVideo = shouldShowSplashVideo).also { if (!shouldShowSplashVideo) finishTask("splashVideoEnded") } }
        }, errorHandler::onError)
    }

    // INITIALIZE USER DATA

    private fun initializeUserData() {
        // Runs the three suspend loaders through runCoroutinesAsync. On success it calls
        // onInitializeUserDataCompletion, and on failure it calls this class's onError, which can
        // divert to downloads. getSettingsData finishes settingsLoaded by itself, so that gate can
        // close before userDataInitialization does.
        viewModelScope.runCoroutinesAsync(
            listOf(
                ::getOvxStatus,
                ::getSession,
                ::getSettingsData
            ),
            ::onInitializeUserDataCompletion,
            ::onError
        )
    }

    /**
     * Finishing this task makes the collector start purchase-status collection.
     */
    internal fun onInitializeUserDataCompletion() {
        finishTask("userDataInitialization")
    }

    // TRACK TASK COMPLETION

    private fun startCollectingTaskCompletion() {
        // The collect loop never completes on its own; it runs as long as viewModelScope.
        viewModelScope.runCoroutine({
            // React to each finished task, then check whether the whole startup flow is done
            tasksCompletion.collect { taskName ->
                when (taskName) {
                    "userDataInitialization" -> collectPurchasesStatus()
                    // The purchase check starts once the video has played (its collector,
                    // StartCollectingTaskCompletionCollector, does the same).
                    "splashVideoEnded" -> {
                        // collectPurchasesStatus returns early while its job is active, so calling
                        // it here and after userDataInitialization still yields one collector.
                        collectPurchasesStatus()
                        purchaseService.restorePurchase()
                    }
                    "deeplinkSaved" -> checkKochavaDeeplink()
                }
                // Runs after every received name, including the three names the when above does
                // not handle.
                checkIfTasksFinished()
            }
        }, errorHandler::onError)
    }

    /**
     * Example: five tasks finished with kochavaVerification still pending gives false, so nothing
     * happens until a later emission.
     */
    internal fun checkIfTasksFinished() {
        val isCompleted = tasks.all { it.isTaskFinished }

        if (isCompleted) {
            checkIfAgeRestricted()
        }
    }

    private fun checkIfAgeRestricted() {
        viewModelScope.runCoroutine({
            // The provider may return null, or a signal without an upper age bound. Both cases
            // fall through to deeplink routing.
            val userAgeSignals = playAgeSignalsProvider.get()
            val userAgeUpper = userAgeSignals?.ageUpper

            // An upper bound of 12 restricts access, while 13 or more continues. The check uses
            // the upper bound only.
            if (userAgeUpper != null && userAgeUpper < 13) {
                GlobalRumMonitor.get().addAction(
                    RumActionType.CUSTOM,
                    SplashTrackAction.ACCESS_RESTRICTED_UNDER_13.value,
                    emptyMap()
                )
                // Only the overlay is shown. No navigation effect is emitted, so startup stops
                // here.
                setState { copy(showAgeRestrictionOverlay = true) }
            } else {
                continueWithDeeplink()
            }
        }, errorHandler::onError)
    }

    // INDIVIDUAL REQUESTS

    private suspend fun refreshSession() {
        // Drops the use case's cached session so that a later invoke, such as the one in
        // handleOfferDeeplink, fetches it again.
        getSession.invalidate()
    }

    internal suspend fun getOvxStatus() {
        // Reads only the first emission; a missing value or false both give false.
        ovxEnabled = settingsDataStore.getOvxEnabledStatus().firstOrNull() == true
    }

    internal suspend fun getSession() {
        // extractData unwraps the use-case result. The fresh session is stored and then passed on
        // to update privacy policies.
        val session = extractData(getSession.invoke(Unit))
        this.session = session
        changePrivacyPolicies(ChangePrivacyPoliciesParams(session))
    }

    internal suspend fun getSettingsData() {
        val settings = extractData(getSettings.invoke(Unit))
        // A missing startup video URL is stored as an empty string rather than skipped.
        settingsDataStore.saveStartupVideoUrl(settings.startupVideoUrl.orEmpty())

        this.settings = settings
        // Finished here rather than in the completion callback, so the settings gate closes as
        // soon as settings load.
        finishTask("settingsLoaded")
    }

    /**
     * All three paths end with kochavaVerification finished: with no deeplink, with the feature
     * flag off (null settings count as off), or when the processor calls back. The callback
     * replaces the deeplink string but keeps the widget flag. If the processor never calls back,
     * the gate stays open.
     */
    internal fun checkKochavaDeeplink() {
        deeplinkData?.let { deeplinkData ->
            if (settings?.enableKochavaDeeplink == true) {
                deeplinkProcessor.process(
                    deeplinkData.first,
                    callback = {
                        this.deeplinkData =
                            Pair(it, deeplinkData.second)
                        finishTask("kochavaVerification")
                    }
                )
            } else
                finishTask("kochavaVerification")
        } ?: finishTask("kochavaVerification")
    }

    private fun continueWithDeeplink() {
        val rawDeeplinkData = deeplinkData
        // A null session counts as logged out and not entitled.
        val isUserLogged = session?.hasUser ?: false
        val isUserEntitled = session?.entitled ?: false
        // Parses the possibly processed string into path segments plus an action token. With no
        // saved deeplink the tuple is null, which leads to the default start.
        val deeplinkTuple = rawDeeplinkData?.first?.let { Uri.parse(it)?.toDeeplinkTuple(rawDeeplinkData?.second == true) }

        checkDeeplink(isUserLogged, isUserEntitled, deeplinkTuple)
    }

    /**
     * Does nothing when settings or their status message are null, so a non-operational status
     * with no message shows nothing.
     */
    private fun showErrorMessage() = settings?.statusMessage?.let { message ->
        setState { copy(showNotice = message) }
    }

    private fun checkDeeplink(hasUser: Boolean, isUserEntitled: Boolean, deeplinkTuple: DeeplinkTuple?) {
        // Set before trackDeeplink, which reads it for the source attribute.
        playedFromWidget = deeplinkTuple?.playedFromWidget ?: false
        deeplinkTuple?.let { deeplink ->
            if (deeplink.deeplink?.isNotEmpty() == true) {
                trackDeeplink(deeplink)
            }
        }
        when {
            // A URI with no path segments and no token query parameter has empty segments and
            // takes the default start.
            deeplinkTuple?.segments?.isNotEmpty() == true -> deeplinkHandler(deeplinkTuple, isUserEntitled, hasUser)
            else -> startedWithoutValidDeeplink(hasUser)
        }
    }

    private fun frictionlessRestore(idToken: String) = purchaseService.frictionlessRestore(idToken)

    internal fun collectPurchasesStatus() {
        // Returns early while a previous collector job is still running.
        if (collectPurchaseServiceResponseJob?.isActive == true) return

        collectPurchaseServiceResponseJob = viewModelScope.runCoroutineJob({
            // Each response emission calls finishTask, but finishTask ignores tasks that are
            // already finished, so only the first emission counts.
            purchaseService.response.collectLatest {
                finishTask("purchaseVerification")
            }
        }, errorHandler::onError)
    }

    private fun finishTask(taskName: String) {
        viewModelScope.runCoroutine({
            // Looks the task up by name. An unknown name, or one already finished, does nothing,
            // so duplicate finishes are harmless. Otherwise it emits the name and then marks the
            // task.
            tasks.firstOrNull { it.taskName == taskName }?.takeIf { !(it.isTaskFinished) }?.let {
                tasksCompletion.emit(taskName)
                it.isTaskFinished = true
            }
        }, errorHandler::onError)
    }

    internal fun onError(throwable: Throwable) {
        // Every error is reported first, whatever happens next.
        errorHandler.onError(throwable)

        viewModelScope.runCoroutine({
            // When settings never loaded and ovxEnabled was read as true, this invalidates the
            // session and goes straight to downloads. That path bypasses the task gates and the
            // status check.
            if (settings == null && ovxEnabled) {
                refreshSession()
                navigateToDownloads()
            }
        }, errorHandler::onError)
    }

    private fun deeplinkHandler(deeplinkTuple: DeeplinkTuple, isEntitled: Boolean, hasUser: Boolean) {
        // Exceptions thrown while a handler runs, such as an out-of-range index or a failed number
        // parse, are caught here. handleOfferDeeplink's coroutine reports its own errors.
        runCatching {
            // Dispatches on the first path segment, compared with the formatted string resources
            // in this order.
            when (deeplinkTuple.segments.firstOrNull()) {
                String.format(resources.getString(R.string.movie_details_deeplink)) -> handleMovieDeeplink(deeplinkTuple)
                String.format(resources.getString(R.string.series_details_deeplink)) -> handleSeriesDeeplink(deeplinkTuple)
                String.format(resources.getString(R.string.extra_deeplink)) -> handleExtraDeeplink(deeplinkTuple)
                String.format(resources.getString(R.string.collection_deeplink)) -> handleCollectionDeeplink(deeplinkTuple)
                String.format(resources.getString(R.string.app_section_deep_link)) -> handleAppSectionDeeplink(
                    deeplinkTuple,
                    isEntitled,
                    hasUser
                )

                String.format(resources.getString(R.string.offer_deeplink)) -> handleOfferDeeplink(deeplinkTuple)
                // The subscribe link opens startup with the subscription flow requested.
                String.format(resources.getString(R.string.subscribe_deeplink)) -> navigateToStartup(true)
                String.format(resources.getString(R.string.add_deeplink)) -> {
                    // The add link is honored only when the host equals the queue action. Both
                    // arms of the inner when call handleMovieDeeplink, with the second segment
                    // required to exist.
                    if (deeplinkTuple.deeplinkHost == resources.getString(R.string.queue_deeplink_action)) {
                        when (deeplinkTuple.segments[1]) {
                            String.format(resources.getString(R.string.movie_details_deeplink)) -> handleMovieDeeplink(
                                deeplinkTuple
                            )

                            else -> handleMovieDeeplink(deeplinkTuple)
                        }
                    } else {
                        startedWithoutValidDeeplink(hasUser)
                    }
                }

                else -> startedWithoutValidDeeplink(hasUser)
            }
        }.onFailure { exception ->
            startedWithoutValidDeeplink(hasUser)
            // Falls back to the default start first, then reports the exception.
            errorHandler.onError(exception)
        }
    }

    private fun navigateToNextScreen(nextScreen: ScreenWithPayLoad<Any>) {
        // A null settings object also fails this check, so no screen opens until operational
        // settings have loaded.
        if (settings?.statusValue != StatusValueType.OPERATIONAL) {
            showErrorMessage()
            return
        }

        setEffect { SplashEffect.NavigateToMainActivity(nextScreen) }
    }

    private fun navigateToStartup(
        shouldStartSubscriptionFlow: Boolean = false,
    ) {
        // Checks the same status before building the startup payload; navigateToNextScreen checks
        // it again.
        if (settings?.statusValue != StatusValueType.OPERATIONAL) {
            showErrorMessage()
            return
        }
        navigateToNextScreen(
            ScreenWithPayLoad(
                DeeplinkScreen.STARTUP,
                StartupTuple(shouldStartSubscriptionFlow)
            )
        )
    }

    private fun navigateToDownloads() {
        // Emits the effect directly, with no status check. onError relies on this when settings
        // never loaded.
        setEffect { SplashEffect.NavigateToMainActivity(ScreenWithPayLoad(DeeplinkScreen.DOWNLOADS)) }
    }

    private fun handleMovieDeeplink(deeplinkTuple: DeeplinkTuple) {
        // A trailer link is one whose last segment equals the play-trailer key.
        val isTrailerDeepling = deeplinkTuple.segments.lastOrNull() == String.format(resources.getString(R.string.play_trailer_deeplink))
        // Example: segments [movie-key, "123", trailer-key] give item "123" with trailer set.
        // Segments [movie-key, "123"] give item "123" from the last segment.
        val item = if (isTrailerDeepling) deeplinkTuple.segments.getOrNull(1) else deeplinkTuple.segments.lastOrNull()

        if (playedFromWidget) {
            // The widget event sends the last segment as the movie title rather than the item id.
            sendWatchFromWidgetEvent(deeplink = deeplinkTuple.deeplink, movieTitle = deeplinkTuple.segments.last())
        } else {
            sendOpenDeeplinkEvent(deeplink = deeplinkTuple.deeplink, movieId = item)
        }
        // When item is null, no screen is opened.
        item?.let { itemId ->
            navigateToNextScreen(
                ScreenWithPayLoad(
                    DeeplinkScreen.MOVIE_DETAILS,
                    MovieDetailsTuple(itemId, deeplinkTuple.deeplinkHost.toAction(isTrailerDeepling)),
                )
            )
        }
    }

    private fun startedWithoutValidDeeplink(hasUser: Boolean) {
        // Null settings count as false here.
        val shouldTakeUserToHomeScreen = settings?.shouldTakeUserToHomeScreen ?: false
        // Startup is chosen only when all three are false. Any one of a session user, the
        // home-screen setting or authentication during this launch leads home.
        if (!hasUser &&
            !shouldTakeUserToHomeScreen &&
            !hasUserAuthenticated
        ) {
            navigateToStartup()
        } else {
            navigateToNextScreen(ScreenWithPayLoad(DeeplinkScreen.HOME))
        }
    }

    private fun handleCollectionDeeplink(deeplinkTuple: DeeplinkTuple) {
        // The last segment, which is the token if one was appended, is the payload.
        navigateToNextScreen(ScreenWithPayLoad(DeeplinkScreen.COLLECTION_DETAILS, deeplinkTuple.segments.last()))
    }

    private fun handleExtraDeeplink(deeplinkTuple: DeeplinkTuple) {
        // Same rule as collections: the last segment becomes the extra's payload.
        navigateToNextScreen(ScreenWithPayLoad(DeeplinkScreen.EXTRA, deeplinkTuple.segments.last()))
    }

    private fun handleOfferDeeplink(deeplinkTuple: DeeplinkTuple) {
        viewModelScope.runCoroutine({
            // Fetches the session again instead of reading the cached field.
            val session = extractData(getSession.invoke(Unit))
            val now = System.currentTimeMillis()
            // Takes the last segment after the first. Example: [offer-key, "SPRING"] gives
            // "SPRING", while [offer-key] gives an empty string, which is not saved.
            val offer = deeplinkTuple.segments.drop(1).lastOrNull().orEmpty()

            if (offer.isNotEmpty())
                // Saved with the current time in milliseconds.
                offerDataStore.saveOffer(Offer(offer, now))

            // Entitled users, or sessions that cannot purchase, go home whether or not an offer
            // was present.
            if (session.entitled == true || !session.canPurchaseSubscription) {
                navigateToNextScreen(ScreenWithPayLoad(DeeplinkScreen.HOME))
            } else {
                // The subscription flow starts only when an offer code was present.
                if (offer.isNotEmpty()) navigateToStartup(true)
                else navigateToStartup(false)
            }
        }, errorHandler::onError)
    }

    private fun handleSeriesDeeplink(deeplinkTuple: DeeplinkTuple) {
        val isTrailerDeepling = deeplinkTuple.segments.lastOrNull() == String.format(resources.getString(R.string.play_trailer_deeplink))
        // Both branches read the second segment; when it is missing, series is an empty string.
        val series = (if (isTrailerDeepling) deeplinkTuple.segments.getOrNull(1) else deeplinkTuple.segments.getOrNull(1)) ?: ""
        val action = deeplinkTuple.deeplinkHost.toAction(isTrailerDeepling)
        // A season is read from segment 3 only when segment 2 equals the season key; otherwise it
        // is 0. Example: [series-key, "abc", season-key, "2", episode-key, "5"] gives season 2 and
        // episode 5.
        val seasonTitle =
            deeplinkTuple.segments.getOrNull(2).takeIf { it == String.format(resources.getString(R.string.season_deep_link)) }
                ?.let { deeplinkTuple.segments.getOrNull(3) }?.toInt() ?: 0
        // The episode works the same way with segments 4 and 5. A non-numeric value throws in
        // toInt and is caught by deeplinkHandler.
        val episodeTitle =
            deeplinkTuple.segments.getOrNull(4).takeIf { it == String.format(resources.getString(R.string.episode_deep_link)) }
                ?.let { deeplinkTuple.segments.getOrNull(5) }?.toInt() ?: 0

        val seriesDetailsTuple = SeriesDetailsTuple(series, action, seasonTitle, episodeTitle)
        if (playedFromWidget) {
            // The widget event uses the last segment as the episode title.
            sendWatchFromWidgetEvent(deeplink = deeplinkTuple.deeplink, episodeTitle = deeplinkTuple.segments.last())
        } else {
            // Indexes segment 1 directly, so a link with a single segment throws here.
            sendOpenDeeplinkEvent(deeplink = deeplinkTuple.deeplink, showId = deeplinkTuple.segments[1])
        }
        navigateToNextScreen(ScreenWithPayLoad(DeeplinkScreen.SERIES_DETAILS, seriesDetailsTuple))
    }

    private fun handleAppSectionDeeplink(deeplinkTuple: DeeplinkTuple, isEntitled: Boolean, hasUser: Boolean) {
        // The second segment chooses the screen, and the third, possibly null, is passed through
        // as the payload.
        navigateToNextScreen(
            ScreenWithPayLoad(
                deeplinkTuple.segments.getOrNull(1).toScreen(isEntitled, hasUser),
                deeplinkTuple.segments.getOrNull(2)
            )
        )
    }

    private fun sendOpenDeeplinkEvent(deeplink: String, movieId: String? = null, showId: String? = null, episodeId: String? = null) {
        trackEvent.enqueue(OpenDeeplink(deeplink, movieId, showId, episodeId))
    }

    private fun sendWatchFromWidgetEvent(deeplink: String, movieTitle: String? = null, episodeTitle: String? = null) {
        trackEvent.enqueue(WatchFromWidgetEvent(deeplink, movieTitle, episodeTitle))
    }

    /**
     * A null or unrecognized section maps to HOME.
     */
    private fun String?.toScreen(isEntitled: Boolean, hasUser: Boolean) = when (this) {
        String.format(resources.getString(R.string.movies_screen_deeplink)) -> DeeplinkScreen.MOVIES
        String.format(resources.getString(R.string.series_screen_deeplink)) -> DeeplinkScreen.SERIES
        String.format(resources.getString(R.string.my_list_screen_deeplink)) -> DeeplinkScreen.MY_LIST
        String.format(resources.getString(R.string.history_screen_deeplink)) -> DeeplinkScreen.HISTORY
        String.format(resources.getString(R.string.queue_screen_deeplink)) -> DeeplinkScreen.QUEUE
        String.format(resources.getString(R.string.downloads_screen_deeplink)) -> DeeplinkScreen.DOWNLOADS
        String.format(resources.getString(R.string.settings_screen_deeplink)) -> DeeplinkScreen.SETTINGS
        String.format(resources.getString(R.string.search_screen_deeplink)) -> DeeplinkScreen.SEARCH
        // Connect requires a session user; otherwise the user is sent to startup.
        String.format(resources.getString(R.string.connect_screen_deeplink)) -> if (hasUser) DeeplinkScreen.CONNECT else DeeplinkScreen.STARTUP
        String.format(resources.getString(R.string.help_screen_deeplink)) -> DeeplinkScreen.HELP
        String.format(resources.getString(R.string.inbox_screen_deeplink)) -> DeeplinkScreen.CONTENT_CARDS
        String.format(resources.getString(R.string.home_screen_deeplink)) -> DeeplinkScreen.HOME
        String.format(resources.getString(R.string.live_tv_screen_deeplink)) -> DeeplinkScreen.LIVE_TV
        // The startup key sends entitled users home instead.
        String.format(resources.getString(R.string.startup_screen_deeplink)) -> if (isEntitled) DeeplinkScreen.HOME else DeeplinkScreen.STARTUP
        else -> DeeplinkScreen.HOME
    }

    /**
     * The host is compared with raw resources, unformatted. A play host with the trailer flag
     * gives PLAY_TRAILER, and an unknown host gives NAVIGATE.
     */
    private fun String.toAction(isTrailerDeepling: Boolean = false) = when (this) {
        resources.getString(R.string.play_action) -> if (isTrailerDeepling) Action.PLAY_TRAILER else Action.PLAY
        resources.getString(R.string.queue_deeplink_action) -> Action.ADD_TO_MY_LIST
        else -> Action.NAVIGATE
    }

    /**
     * Builds one attribute map: the value always, type and id from the first segment, the action
     * from the host. The map is sent nested under the "deeplink" key as a custom RUM action.
     */
    private fun trackDeeplink(deeplink: DeeplinkTuple) {
        val firstSegment = deeplink.segments.firstOrNull()

        val attributes = mutableMapOf<String, Any?>(
            "value" to deeplink.deeplink

        )
        if (playedFromWidget) {
            attributes["source"] = "widget"
        }
        when (firstSegment) {
            String.format(resources.getString(R.string.movie_details_deeplink)) -> {
                val isTrailerDeepling = deeplink.segments.lastOrNull() == String.format(resources.getString(R.string.play_trailer_deeplink))
                if (isTrailerDeepling) {
                    attributes["play_trailer"] = true
                }
                attributes["type"] = TrackDeeplink.Companion.Type.MOVIE.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.MOVIE.value] = it }
            }

            String.format(resources.getString(R.string.series_details_deeplink)) -> {
                val isTrailerDeepling = deeplink.segments.lastOrNull() == String.format(resources.getString(R.string.play_trailer_deeplink))

                if (isTrailerDeepling) {
                    attributes["play_trailer"] = true
                }
                attributes["type"] = TrackDeeplink.Companion.Type.SERIES.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.SERIES.value] = it }
                // The season and episode are read from the fixed positions 3 and 5 without
                // checking the marker segments that handleSeriesDeeplink checks.
                deeplink.segments.getOrNull(3)?.let { attributes["season_number"] = it }
                deeplink.segments.getOrNull(5)?.let { attributes["episode_number"] = it }
            }

            String.format(resources.getString(R.string.extra_deeplink)) -> {
                attributes["type"] = TrackDeeplink.Companion.Type.EXTRA.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.EXTRA.value] = it }
            }

            String.format(resources.getString(R.string.collection_deeplink)) -> {
                attributes["type"] = TrackDeeplink.Companion.Type.COLLECTION.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.COLLECTION.value] = it }
            }

            String.format(resources.getString(R.string.app_section_deep_link)) -> {
                attributes["type"] = TrackDeeplink.Companion.Type.APP_SECTION.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.APP_SECTION.value] = it }
                // A genre is recorded only when the third segment equals the movies or series
                // screen key.
                deeplink.segments.getOrNull(2)?.let {
                    when (it) {
                        String.format(resources.getString(R.string.movies_screen_deeplink)) -> attributes[TrackDeeplink.Companion.Id.GENRE.value] = it
                        String.format(resources.getString(R.string.series_screen_deeplink)) -> attributes[TrackDeeplink.Companion.Id.GENRE.value] = it
                    }
                }
            }
            String.format(resources.getString(R.string.offer_deeplink)) -> {
                attributes["type"] = TrackDeeplink.Companion.Type.OFFER.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.OFFER.value] = it }
            }
            String.format(resources.getString(R.string.subscribe_deeplink)) -> {
                attributes["type"] = TrackDeeplink.Companion.Type.SUBSCRIBE.value
            }

            String.format(resources.getString(R.string.add_deeplink)) -> {
                attributes["type"] = TrackDeeplink.Companion.Type.ADD.value
                deeplink.segments.getOrNull(1)?.let { attributes[TrackDeeplink.Companion.Id.ADD_ID.value] = it }
            }
        }
        // Unlike toAction, the host is compared with formatted resources, and the trailer flag
        // plays no part.
        val action = when (deeplink.deeplinkHost) {
            String.format(resources.getString(R.string.play_action)) -> TrackDeeplink.Companion.ActionType.PLAY.value
            String.format(resources.getString(R.string.queue_deeplink_action)) -> TrackDeeplink.Companion.ActionType.ADD_TO_QUEUE.value
            else -> TrackDeeplink.Companion.ActionType.NAVIGATE.value
        }
        attributes["action"] = action

        GlobalRumMonitor.get().addAction(
            RumActionType.CUSTOM,
            Deeplink.DEEPLINK.value,
            mapOf("deeplink" to attributes)
        )
    }


    /**
     * isTaskFinished is mutable on the shared instances in tasks; finishTask flips it once.
     */
    data class Task(val taskName: String, var isTaskFinished: Boolean = false)

    private fun Uri.toDeeplinkTuple(playedFromWidget: Boolean): DeeplinkTuple? {
        /**
         * Only a play query value that toBoolean reads as true, which is "true" in any letter
         * case, yields the "play" token. That token then replaces the host as the action.
         */
        val playParam = getQueryParameter("play")
            ?.takeIf { it.toBoolean() }
            ?.let { "play" }

        /**
         * A token query parameter is appended as an extra last segment. Example: path /a/b?token=t
         * gives segments [a, b, t], so handlers that use last() see the token.
         */
        val segments = pathSegments.toMutableList().apply {
            getQueryParameter("token")?.let { token ->
                add(token)
            }
        }

        /**
         * A missing host becomes an empty string, which toAction maps to NAVIGATE unless it
         * matches a resource.
         */
        return DeeplinkTuple(
            this.toString(),
            playParam ?: host.orEmpty(),
            segments,
            playedFromWidget
        )
    }
}
