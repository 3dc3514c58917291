/*
 * Drives movie playback on top of the base player view model. It sends heartbeats, runs the
 * end-of-video, binge and recommended-item requests through the play flow use case, and keeps an
 * in-player recommendation countdown. Every play flow result goes through handlePlayFlowAction. A
 * new PlayContent replaces currentPlayContent and rebuilds the playback, recommendation and binge
 * state, while the other results become a notice or a navigation event. Player positions are
 * collected from construction and passed to BingeAndRecommendationCheck. Two timer jobs, for binge
 * and for recommendations, are each launched only while their field is null and set back to null
 * when cancelled.
 */
package com.norrivan.presentation.player.movie

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.analytics.events.SkipIntroClickEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.PlaybackPosition
import com.norrivan.domain.playFlowActions.BingeData
import com.norrivan.domain.playFlowActions.ContinuePlay
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.playFlowActions.StartBillingPlayFlow
import com.norrivan.domain.playFlowActions.shouldSendHeartbeat
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.GetRecommendedCollection
import com.norrivan.domain.useCase.GetRecommendedCollectionParams
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.domain.useCase.TrackStreamStatusData
import com.norrivan.domain.useCase.UpdateHeartbeat
import com.norrivan.domain.useCase.UpdateHeartbeatParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.player.BasePlayerViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class MoviePlayerViewModel(
    isQaEnvironment: Boolean,
    private val playContent: PlayContent,
    private val playFlow: PlayFlow,
    private val updateHeartbeat: UpdateHeartbeat,
    internal val errorHandler: ErrorHandler,
    private val getRecommendedCollection: GetRecommendedCollection,
    private val trackEvent: TrackEvent,
    private val offlineHeartbeatDBRepository: OfflineHeartbeatDBRepository,
    settingsDataStore: SettingsDataStore,
    trackStreamStatusData: TrackStreamStatusData,
    datadogLogger: DatadogLogger
) : BasePlayerViewModel(
    isQaEnvironment,
    playContent,
    playFlow,
    settingsDataStore,
    trackEvent,
    errorHandler,
    trackStreamStatusData,
    datadogLogger
), MoviePlayerContract.ViewModel {

    /**
     * Null means no binge countdown is running. startBingeTimer launches only while it is null,
     * and cancelBingeTimer clears it so a later binge can start a new countdown.
     */
    private var bingeTimerJob: Job? = null
    override val showBingeButtons = MutableStateFlow(false)
    /**
     * stopBingeFlow sets this to true (on pause, on ContinuePlay, after a binge action) and
     * resetBingeFlow sets it to false.
     */
    internal var bingeCanceled = false
    /**
     * Seeded from the content playing at construction. handlePlayFlowAction replaces it only when
     * the new content carries bingeData, so content without it leaves the previous value in place.
     */
    override val bingeData = MutableStateFlow(currentPlayContent.bingeData)
    /**
     * Falls back to 0 when the starting content has no bingeData.
     */
    override val bingeTimer = MutableStateFlow(currentPlayContent.bingeData?.defaultActionTimer ?: 0)

    /**
     * Starts at 10. startRecommendationFlowTimer then writes 9 down to 1.
     */
    override val recommendationFlowTimer = MutableStateFlow(RECOMMENDATION_FLOW_TIME)
    override val recommendedItem = MutableStateFlow<CollectionItem?>(null)
    override val shouldStartRecommendationFlow = MutableStateFlow(false)
    override val wasRecommendedItemPlayed = MutableStateFlow(false)
    override val wasRecommendedHeroImageClicked = MutableStateFlow(false)

    private var recommendationLayerTimerJob: Job? = null

    internal var recommendationsFlowCanceled = false
    /**
     * Copied from overlayRecommendations.showAt by getRecommendationData. It is null before that
     * coroutine runs, after resetRecommendationData, and when showAt is absent.
     */
    internal var timeToShowRecommendation: Int? = null

    /**
     * Holds the continuation context of the most recently handled PlayContent, starting with the
     * constructor's content. onVideoEnded reads it.
     */
    private var currentContinuationContext: String? = playContent.continuationContext

    /**
     * The position subscription starts first. getRecommendationData sets its fields inside a
     * coroutine, so early position checks can still see timeToShowRecommendation as null.
     */
    init {
        subscribeToPlayerPosition()
        //Retrieve recommendations data
        getRecommendationData()
    }

    override fun onVideoEnded() {
        runCoroutine(
            viewModelScope,
            {
                // Uses the playlist id and the continuation context of the most recently handled
                // PlayContent.
                playFlow(
                    PlayFlowParams(
                        playlistId = currentPlayContent.playListId,
                        continuationContext = currentContinuationContext.orEmpty()
                    )
                )
                    .extractData().let { playFlowAction ->
                        handlePlayFlowAction(playFlowAction)
                        // Runs after the action is handled, so binge state is cleared for whatever
                        // plays next. For ContinuePlay, stopBingeFlow first sets bingeCanceled to
                        // true and this call sets it back to false.
                        resetBingeFlow()
                    }
            },
            OnVideoEndedErrorHandler(errorHandler)
        )
    }

    override suspend fun sendHeartbeat(positionInSeconds: Long) {
        // Content for which shouldSendHeartbeat is false gets neither the remote update nor the
        // offline position write.
        if (!currentPlayContent.shouldSendHeartbeat()) return
        val heartbeatParams = UpdateHeartbeatParams(
            heartbeatToken = currentPlayContent.heartbeatToken,
            mediaId = currentPlayContent.trackingId,
            mediaType = UpdateHeartbeatParams.MOVIE,
            position = PlaybackPosition.fromSeconds(positionInSeconds)
        )
        // The offline position is written only after this call returns. If it throws, the local
        // last position stays unchanged.
        updateHeartbeat(heartbeatParams).extractData()
        // The position is stored as seconds converted from Long to Int.
        offlineHeartbeatDBRepository.updateLastPosition(
            currentPlayContent.trackingId,
            positionInSeconds.toInt()
        )
    }

    override fun onSkipButtonClicked() {
        // The base behaviour runs first. The analytics event is then sent in its own coroutine, so
        // a tracking failure goes to OnSkipButtonClickedErrorHandler.
        super.onSkipButtonClicked()
        runCoroutine(
            viewModelScope,
            {
                trackEvent(
                    SkipIntroClickEvent(
                        screen = EventScreen.PLAYER.value,
                        resourceId = currentPlayContent.playListId,
                        cta = currentPlayContent.skipIntro?.cta.orEmpty()
                    )
                )
            },
            OnSkipButtonClickedErrorHandler(errorHandler)
        )
    }

    override fun pause() {
        super.pause()
        // Pausing cancels any binge countdown and marks the binge as cancelled, not merely reset.
        stopBingeFlow()
    }

    override fun onBingeButtonPressed(continuationContext: String) {
        executeBingeAction(continuationContext)
    }

    /**
     * Unlike stopBingeFlow, this leaves bingeCanceled false, so the binge flow may start again.
     */
    override fun resetBingeFlow() {
        showBingeButtons.value = false
        bingeCanceled = false
        cancelBingeTimer()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // In picture-in-picture mode the skip button is hidden after the base handling runs.
        if (isInPictureInPictureMode) showSkipButton.value = false
    }

    override fun stopBingeFlow() {
        showBingeButtons.value = false
        bingeCanceled = true
        cancelBingeTimer()
    }

    /**
     * Through cancelRecommendationFlowTimer this also sets recommendationsFlowCanceled to true.
     * getRecommendationData clears that flag only for content that has recommendations.
     */
    override fun stopRecommendationFlow() {
        shouldStartRecommendationFlow.value = false
        cancelRecommendationFlowTimer()
    }

    override fun onRecommendedHeroImageClicked() {
        wasRecommendedHeroImageClicked.value = true
    }

    /**
     * Suspends while emitting the login, billing and back navigation events. A notice is handled
     * in a separate coroutine with its own error handler.
     */
    private suspend fun handlePlayFlowAction(playFlowAction: PlayFlowAction) {
        when (playFlowAction) {
            is PlayContent -> {
                // Clears the old countdown before the content changes, so a timer from the
                // previous movie cannot finish against the new one.
                resetRecommendationData()
                // Must be assigned before preparePlayback and getRecommendationData, since both
                // read currentPlayContent.
                currentPlayContent = playFlowAction
                preparePlayback()
                this.currentContinuationContext = playFlowAction.continuationContext
                //Setup Recommendation data
                getRecommendationData()
                // The binge buttons and timer keep their previous values when the new content has
                // no bingeData.
                playFlowAction.bingeData?.let { bingeData ->
                    this.bingeData.value = bingeData
                    this.bingeTimer.value = bingeData.defaultActionTimer
                }
            }
            is ShowNoticePlayFlow -> runCoroutine(
                viewModelScope,
                { handlePlayFlowActionNotice(playFlowAction, this) },
                HandlePlayFlowActionErrorHandler(errorHandler)
            )
            is LoginPlayFlow -> navigateToLogin.emit(playFlowAction)
            is StartBillingPlayFlow -> navigateToChoosePlan.emit(playFlowAction)
            is ContinuePlay -> stopBingeFlow()
            else -> navigateBack.emit(playFlowAction)
        }
    }

    /**
     * Does nothing when the content has no overlay recommendations. Missing url or resourceId are
     * sent as empty strings, and an empty item list sets recommendedItem to null.
     */
    internal suspend fun getRecommendedCollectionItem() {
        //Get the first element from response
        currentPlayContent.overlayRecommendations?.let { recommendation ->
            recommendedItem.value =
                getRecommendedCollection(GetRecommendedCollectionParams(
                    recommendation.url.orEmpty(),
                    recommendation.resourceId.orEmpty()
                )).extractData().items.firstOrNull()
        }
    }

    /**
     * Shows the binge buttons, then starts the countdown. The countdown is skipped if the content
     * has no bingeData or a countdown is already running.
     */
    internal fun startBingeFlow() {
        showBingeButtons.value = true
        startBingeTimer()
    }

    /**
     * Leaves recommendationsFlowCanceled unchanged. getRecommendationData resets it later when the
     * new content has recommendations.
     */
    private fun resetRecommendationData() {
        shouldStartRecommendationFlow.value = false
        timeToShowRecommendation = null
        recommendationLayerTimerJob?.cancel()
        recommendationLayerTimerJob = null
    }

    /**
     * With RECOMMENDATION_FLOW_TIME 10, onStart waits 1 s, and each of 9 to 1 is preceded by a
     * further 1 s. So 9 is written at about 2 s and 1 at about 10 s, and the flow starts right
     * after that.
     */
    internal fun startRecommendationFlowTimer() {
        if (recommendationLayerTimerJob == null) {
            recommendationLayerTimerJob = viewModelScope.launch {
                ((RECOMMENDATION_FLOW_TIME - 1) downTo 1)
                    .asFlow()
                    .onEach {
                        delay(SECOND)
                    }
                    .onStart {
                        delay(SECOND)
                    }
                    .onCompletion { throwable ->
                        if (throwable == null) {
                            // throwable is null only on normal completion. Cancelling the job
                            // passes a CancellationException here, so a cancelled countdown
                            // neither shows the flow nor tracks it.
                            shouldStartRecommendationFlow.value = true
                            trackStartRecommendationFlow()
                        }
                    }
                    .collect { timer ->
                        recommendationFlowTimer.value = timer
                    }
            }
        }
    }

    /**
     * Reports a manual pick using the collection title. The automatic-pick event below uses
     * shortName and the AUTO_SELECT_CONTENT event name instead.
     */
    private fun trackRecommendedItemPlayed() {
        recommendedItem.value?.let {
            trackEvent.enqueue(
                SelectContentEvent.Builder()
                    .selectionName(it.collectionTitle)
                    .selectionType(SelectionType.COLLECTION)
                    .screen(EventScreen.IN_PLAYER_RECOMMENDATIONS)
                    .resourceId(it.playlistId)
                    .build()
            )
        }
    }

    internal fun trackRecommendationTimerCompleted() {
        recommendedItem.value?.let {
            trackEvent.enqueue(
                SelectContentEvent.Builder()
                    .selectionName(it.shortName)
                    .selectionType(SelectionType.COLLECTION)
                    .screen(EventScreen.IN_PLAYER_RECOMMENDATIONS)
                    .resourceId(it.playlistId)
                    .eventName(EventName.AUTO_SELECT_CONTENT)
                    .build()
            )
        }
    }

    /**
     * recommendedOverlayList is null when no recommended item was loaded.
     */
    internal fun trackStartRecommendationFlow() {
        trackEvent.enqueue(ViewInterfaceEvent(
            screen = EventScreen.IN_PLAYER_RECOMMENDATIONS,
            recommendedOverlayList = recommendedItem.value?.title
        ))
    }

    /**
     * Tracking happens before the play request and whatever its result. With no recommended item,
     * only that tracking call does anything.
     */
    override fun playRecommendedItem() {
        trackRecommendedItemPlayed()
        runCoroutine(
            viewModelScope,
            {
                recommendedItem.value?.let { recommendedItemValue ->
                    playFlow(
                        PlayFlowParams(
                            playlistId = recommendedItemValue.playlistId,
                            playBehaviour = PlayBehaviour.AUTO_PLAY
                        )
                    )
                        .extractData().let { playFlowAction ->
                            handlePlayFlowAction(playFlowAction)
                            // Set only after the resulting action has been handled. A failing play
                            // flow call goes to PlayRecommendedItemErrorHandler and leaves it
                            // false.
                            wasRecommendedItemPlayed.value = true
                        }
                }
            }, PlayRecommendedItemErrorHandler(errorHandler)
        )
    }

    private fun subscribeToPlayerPosition() {
        runCoroutine(
            viewModelScope,
            {
                // collectLatest cancels a still-running check when a newer position arrives, so
                // only the latest position is fully processed.
                playerPosition.collectLatest { position ->
                    BingeAndRecommendationCheck(this).check(position)
                }
            },
            ErrorHandlerCallback(errorHandler)
        )
    }

    /**
     * The countdown length is read from bingeData when the timer starts. Later changes to the
     * bingeData flow do not affect a running countdown.
     */
    private fun startBingeTimer() {
        currentPlayContent.bingeData?.let { bingeData ->
            val defaultActionTimer = bingeData.defaultActionTimer
            if (bingeTimerJob == null) {
                bingeTimerJob = viewModelScope.launch {
                    startBingeTimerCollection(defaultActionTimer, this@MoviePlayerViewModel)
                }
            }
        }
    }

    private fun cancelRecommendationFlowTimer() {
        recommendationLayerTimerJob?.cancel()
        recommendationLayerTimerJob = null
        recommendationsFlowCanceled = true
    }

    private fun cancelBingeTimer() {
        bingeTimerJob?.cancel()
        bingeTimerJob = null
    }

    /**
     * When the content has no overlay recommendations, the flag and time are left as they were,
     * and handlePlayFlowAction has already nulled the time.
     */
    private fun getRecommendationData() {
        currentPlayContent.overlayRecommendations?.let {
            runCoroutine(
                viewModelScope,
                {
                    recommendationsFlowCanceled = false
                    timeToShowRecommendation = it.showAt?.value
                },
                GetRecommendationDataErrorHandler(errorHandler)
            )
        }
    }

    private fun executeBingeAction(continuationContext: String) {
        runCoroutine(
            viewModelScope,
            {
                playFlow(
                    PlayFlowParams(
                        playlistId = currentPlayContent.playListId,
                        continuationContext = continuationContext
                    )
                )
                    .extractData().let { playFlowAction ->
                        handlePlayFlowAction(playFlowAction)
                        // Runs after handling, so the binge UI closes and is marked cancelled
                        // whatever the play flow returned.
                        stopBingeFlow()
                    }
            },
            ExecuteBingeActionErrorHandler(errorHandler)
        )
    }

    /**
     * first throws NoSuchElementException when no action has the default id. This call sits
     * outside runCoroutine, so that exception reaches the caller.
     */
    internal fun executeDefaultBingeAction() {
        currentPlayContent.bingeData?.let { bingeData ->
            executeBingeAction(bingeData.actions.first { it.id == bingeData.defaultActionId }.continuationContext)
        }
    }

    companion object {
        /**
         * Milliseconds, passed to delay once per countdown step.
         */
        const val SECOND = 1000L
        const val RECOMMENDATION_FLOW_TIME = 10
    }
}
