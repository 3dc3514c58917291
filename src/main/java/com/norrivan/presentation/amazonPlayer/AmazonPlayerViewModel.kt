/*
 * Runs the player screen: it turns view actions from the UI and the player into state changes and
 * one-shot effects. Each position update fans out to three checks, for binge buttons, end-credit
 * recommendations and heartbeats. The binge flow and the recommendation flow each keep a countdown
 * job and a canceled flag, which their start, reset and stop methods change together. Play-flow
 * results, from binge buttons, video end or a recommendation, all go through handlePlayFlowAction,
 * which maps them to effects. Player commands are skipped through safe calls until
 * SetPlayerController supplies a controller.
 */
package com.norrivan.presentation.amazonPlayer

import androidx.lifecycle.viewModelScope
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.TimedTextStream
import com.amazon.video.sdk.stream.TimedTextStreamMatcher
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.data.dataStore.PlayerPreferencesDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.PlaybackPosition
import com.norrivan.domain.playFlowActions.ContinuePlay
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.playFlowActions.StartBillingPlayFlow
import com.norrivan.domain.playFlowActions.shouldSendHeartbeat
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.GetInPlaybackRatingV3
import com.norrivan.domain.useCase.GetInPlaybackRatingV3Params
import com.norrivan.domain.useCase.GetRecommendedCollection
import com.norrivan.domain.useCase.GetRecommendedCollectionParams
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.domain.useCase.UpdateHeartbeat
import com.norrivan.domain.useCase.UpdateHeartbeatParams
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract.AmazonPlayerAction
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract.AmazonPlayerEffect
import com.norrivan.presentation.amazonPlayer.AmazonPlayerContract.AmazonPlayerState
import com.norrivan.presentation.core.datadogTracking.AmazonPlayerTrackAction
import com.norrivan.presentationcommon.PlayAfterAuthManager
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.GetGuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class AmazonPlayerViewModel(
    private val playContent: PlayContent,
    private val playFlow: PlayFlow,
    private val updateHeartbeat: UpdateHeartbeat,
    private val getRecommendedCollection: GetRecommendedCollection,
    private val getInPlaybackRatingV3: GetInPlaybackRatingV3,
    private val getGuid: GetGuid,
    private val errorHandler: ErrorHandler,
    private val datadogLogger: DatadogLogger,
    internal val playerPreferencesDataStore: PlayerPreferencesDataStore
) : BaseViewModel<AmazonPlayerAction, AmazonPlayerState, AmazonPlayerEffect>() {

    /**
     * RECOMMENDATION_TIMER is a number of seconds. With 10, the countdown shows 10 at once, then 9
     * down to 1 one second apart, and plays the item after about nine seconds.
     */
    companion object {
        private const val CONTENT_ERROR_MESSAGE = "AmazonPlayer ContentError"
        private const val PLAYER_ERROR_MESSAGE = "AmazonPlayer PlayerError"
        private const val RECOMMENDATION_TIMER = 10
    }

    /**
     * Set from the player and read on the next position update to decide whether the binge buttons
     * belong on screen.
     */
    private var bingeData: AmazonBingeData? = null
    private var bingeTimerJob: Job? = null
    /**
     * True after stopBingeFlow. It keeps the buttons from coming back until resetBingeFlow clears
     * it.
     */
    private var bingeCanceled = false
    private var recommendationTimerJob: Job? = null
    /**
     * End-credit start in whole seconds. While it is null, checkRecommendationFlow does nothing.
     */
    private var timeToShowRecommendation: Int? = null
    private var recommendationsCanceled = false
    private var playerController: AmazonPlayerController? = null
    /**
     * Makes onVideoEnded run once. Nothing in this class sets it back to false.
     */
    private var videoEndedHandled = false
    /**
     * Kept in seconds, not milliseconds, so the heartbeat check can skip repeated ticks within the
     * same second.
     */
    private var lastHeartbeatPosition = -1L

    /**
     * The state must hold the play content first, because getRecommendationData reads
     * currentPlayContent from the state and not from the constructor.
     */
    init {
        setState { copy(currentPlayContent = playContent) }
        loadPlayerPreferences()
        getRecommendationData()
        fetchInPlaybackRating()
    }

    override fun setInitialState(): AmazonPlayerState = AmazonPlayerState()

    override fun handleViewAction(action: AmazonPlayerAction) {
        when (action) {
            is AmazonPlayerAction.SetPlayerController -> {
                playerController = action.controller
            }

            is AmazonPlayerAction.PlaybackStateChanged -> {
                setState { copy(isPlaying = action.isPlaying) }
            }

            is AmazonPlayerAction.LoadingStateChanged -> {
                setState { copy(isLoading = action.isLoading) }
            }

            is AmazonPlayerAction.PositionChanged -> {
                onPositionChanged(action.position, action.duration)
            }

            is AmazonPlayerAction.VideoEnded -> {
                onVideoEnded()
            }

            is AmazonPlayerAction.ClosePlayer -> {
                // The controller is destroyed before the close effect goes out, so the player is
                // released even if the screen is slow to leave.
                playerController?.destroy()
                setEffect { AmazonPlayerEffect.ClosePlayer }
            }

            is AmazonPlayerAction.NavigateToRecommendedItemDetails -> {
                onNavigateToRecommendedItemDetails()
            }

            is AmazonPlayerAction.SkipIntroAvailable -> {
                setState { copy(skipIntro = action.skipIntro) }
            }

            is AmazonPlayerAction.SkipRecapAvailable -> {
                setState { copy(skipRecap = action.skipRecap) }
            }

            is AmazonPlayerAction.BingeDataAvailable -> {
                bingeData = action.bingeData
            }

            is AmazonPlayerAction.EndCreditsAvailable -> {
                onEndCreditsAvailable(action.endCredits)
            }

            is AmazonPlayerAction.BingeButtonPressed -> {
                onBingeButtonPressed(action.continuationContext)
            }

            is AmazonPlayerAction.PlayRecommendedItem -> {
                playRecommendedItem()
            }

            is AmazonPlayerAction.StopRecommendationFlow -> {
                stopRecommendationFlow()
            }

            is AmazonPlayerAction.ShowRating -> {
                trackAction(AmazonPlayerTrackAction.RATING_SHOWN)
                setState { copy(showRating = true) }
            }

            is AmazonPlayerAction.HideRating -> {
                // hasRatingBeenShown stays true after the rating hides, so the UI can tell a
                // dismissed rating from one never shown.
                setState { copy(showRating = false, hasRatingBeenShown = true) }
            }

            is AmazonPlayerAction.TracksAvailable -> {
                setState {
                    copy(
                        audioStreams = action.audioStreams,
                        subtitleStreams = action.subtitleStreams,
                        selectedAudioStream = action.selectedAudioStream,
                        selectedSubtitleStream = action.selectedSubtitleStream,
                        isSubtitlesEnabled = action.isSubtitlesEnabled
                    )
                }
            }

            is AmazonPlayerAction.SelectAudioTrack -> {
                onSelectAudioTrack(action.stream)
            }

            is AmazonPlayerAction.SelectSubtitleTrack -> {
                onSelectSubtitleTrack(action.stream)
            }

            is AmazonPlayerAction.PipPlay -> {
                playerController?.play()
            }

            is AmazonPlayerAction.PipPause -> {
                playerController?.pause()
            }

            is AmazonPlayerAction.PictureInPictureModeChanged -> {
                setState { copy(isInPictureInPictureMode = action.isInPictureInPictureMode) }
                // Entering picture-in-picture stops the binge flow, which sets the cancel flag,
                // and hides subtitles. Leaving it resets the flow, which clears the flag, so the
                // buttons can return on the next position tick inside the binge window.
                if (action.isInPictureInPictureMode) {
                    trackAction(AmazonPlayerTrackAction.PIP_ENTERED)
                    stopBingeFlow()
                    playerController?.disableSubtitles()
                } else {
                    trackAction(AmazonPlayerTrackAction.PIP_EXITED)
                    resetBingeFlow()
                    playerController?.restoreSubtitles()
                }
            }

            is AmazonPlayerAction.PlayerError -> {
                // The error is logged before the close effect, with no throwable attached, only
                // the message text.
                datadogLogger.logError("$PLAYER_ERROR_MESSAGE: ${action.error}", null)
                setEffect { AmazonPlayerEffect.ClosePlayerWithGeneralError }
            }

            is AmazonPlayerAction.ContentError -> {
                datadogLogger.logError("$CONTENT_ERROR_MESSAGE: ${action.error}", null)
                setEffect { AmazonPlayerEffect.ClosePlayerWithGeneralError }
            }
        }
    }

    private fun onSelectAudioTrack(stream: AudioStream) {
        playerController?.selectAudioTrack(stream)
        setState { copy(selectedAudioStream = stream) }
    }

    /**
     * A null stream means subtitles off. That is why isSubtitlesEnabled follows from the null
     * check and not from the action.
     */
    private fun onSelectSubtitleTrack(stream: TimedTextStream?) {
        playerController?.selectSubtitleTrack(stream)
        setState {
            copy(
                selectedSubtitleStream = stream,
                isSubtitlesEnabled = stream != null
            )
        }
        viewModelScope.runCoroutine({
            // The choice is saved as the stream's matcher in JSON. loadPlayerPreferences rebuilds it
            // with fromJSON on the next start.
            saveSubtitleTrack(stream, this@AmazonPlayerViewModel)
        }, errorHandler = errorHandler::onError)
    }

    private fun loadPlayerPreferences() {
        viewModelScope.runCoroutine({
            // firstOrNull takes only the value stored now and stops collecting. The result can be
            // null when nothing is stored, and it goes to fromJSON as it is.
            val subtitleRequirementsAsJSON = playerPreferencesDataStore.subtitleMatcher.firstOrNull()
            val subtitleMatcher = TimedTextStreamMatcher.fromJSON(subtitleRequirementsAsJSON)
            // playerPreferencesLoaded turns true only after the matcher is rebuilt, so the UI can
            // wait for it before choosing a subtitle track.
            setState {
                copy(
                    playerPreferences = PlayerPreferences(subtitleMatchers = subtitleMatcher),
                    playerPreferencesLoaded = true
                )
            }
        }, errorHandler = errorHandler::onError)
    }

    private fun fetchInPlaybackRating() {
        viewModelScope.runCoroutine({
            // When the content has no playback envelope, the rating request is sent with an empty
            // id.
            val params = GetInPlaybackRatingV3Params(playContent.amazonPlaybackEnvelope?.id ?: "", getGuid.get())
            val rating = extractData(getInPlaybackRatingV3(params))
            setState { copy(inPlaybackRatingV3 = rating) }
        }, errorHandler = errorHandler::onError)
    }

    /**
     * Positions arrive in milliseconds. The state is updated before the three checks run, so each
     * check reads the new position.
     */
    private fun onPositionChanged(position: Long, duration: Long) {
        setState { copy(currentPosition = position, duration = duration) }
        checkBingeFlow(position)
        checkRecommendationFlow(position)
        checkHeartbeat(position)
    }

    // Sends a heartbeat once for every 10 seconds of playback position.
    private fun checkHeartbeat(position: Long) {
        // Example: 20,400 ms gives 20 s, a multiple of 10 that differs from the last one sent, so
        // a heartbeat goes out. At 20,900 ms the second is still 20 and the tick is skipped. No
        // heartbeat is sent for seconds 0 to 9.
        val positionInSeconds = position / 1000
        if (positionInSeconds > 0 && positionInSeconds % 10 == 0L && positionInSeconds != lastHeartbeatPosition) {
            lastHeartbeatPosition = positionInSeconds
            sendHeartbeat(positionInSeconds)
        }
    }

    private fun checkBingeFlow(position: Long) {
        // No binge buttons in picture-in-picture. The state here stays as it was until the mode
        // changes.
        if (uiState.value.isInPictureInPictureMode) return

        val bingeDataValue = bingeData
        val showBingeButtons = bingeDataValue != null && AmazonBingeData.shouldShow(bingeDataValue, position)

        // Three cases. Inside the window, not canceled and with binge data on the content, the
        // flow starts. Outside the window, it resets, which also clears the cancel flag. Inside
        // the window but canceled, nothing changes and the buttons stay hidden.
        if (showBingeButtons && !bingeCanceled && (uiState.value.currentPlayContent?.bingeData != null)) {
            startBingeFlow()
        } else if (!showBingeButtons) {
            resetBingeFlow()
        }
    }

    private fun startBingeFlow() {
        // The job stays non-null even after its countdown ends, so later ticks inside the window
        // neither restart nor repeat the default action until a reset or stop clears it.
        if (bingeTimerJob != null) return

        setState { copy(showBingeButtons = true) }
        // The buttons are already shown when these returns happen. Content with no timer shows
        // buttons without a countdown.
        val currentContent = uiState.value.currentPlayContent ?: return
        val bingeTimer = currentContent.bingeData?.defaultActionTimer ?: return

        bingeTimerJob = viewModelScope.launch {
            // Counts down from bingeTimer - 1 to 1 with a one-second delay before each value; the
            // default action runs on the last one.
            (bingeTimer - 1).downTo(1).asFlow()
                .onEach { delay(1000L) }
                .onStart { setState { copy(bingeTimer = bingeTimer) } }
                .onEach { setState { copy(bingeTimer = it) } }
                .onCompletion { setState { copy(bingeTimer = null) } }
                .collect {
                    // Example: a timer of 5 shows 5, then 4, 3, 2 and 1 one second apart, and runs
                    // the default action about four seconds in. A timer of 1 yields no values, so
                    // the default action never runs.
                    if (it == 1) {
                        executeDefaultBingeAction()
                    }
                }
        }
    }

    /**
     * Differs from stopBingeFlow only in the flag: a reset allows the flow to start again, while a
     * stop blocks it.
     */
    private fun resetBingeFlow() {
        setState { copy(showBingeButtons = false, bingeTimer = null) }
        bingeCanceled = false
        bingeTimerJob?.cancel()
        bingeTimerJob = null
    }

    private fun stopBingeFlow() {
        setState { copy(showBingeButtons = false, bingeTimer = null) }
        bingeCanceled = true
        bingeTimerJob?.cancel()
        bingeTimerJob = null
    }

    /**
     * Plays the default binge action by finding its continuation context and treating it as a
     * button press.
     */
    internal fun executeDefaultBingeAction() {
        val currentContent = uiState.value.currentPlayContent ?: return
        val bingeDataValue = currentContent.bingeData ?: return
        // first() throws unless actions contains an action whose id equals defaultActionId.
        val action = bingeDataValue.actions.first { it.id == bingeDataValue.defaultActionId }
        onBingeButtonPressed(action.continuationContext)
    }

    /**
     * The continuation context picks what the play flow returns next. stopBingeFlow runs after the
     * result is handled, so the buttons do not reappear for this content.
     */
    private fun onBingeButtonPressed(continuationContext: String) {
        val currentContent = uiState.value.currentPlayContent ?: return

        viewModelScope.runCoroutine({
            val params = PlayFlowParams(playlistId = currentContent.playListId, continuationContext = continuationContext)
            val playFlowAction = extractData(playFlow(params))
            handlePlayFlowAction(playFlowAction, continuationContext = continuationContext)
            stopBingeFlow()
        }, errorHandler = errorHandler::onError)
    }

    /**
     * recommendedItem is null on the binge and video-end paths. playRecommendedItem passes no
     * context, so the default empty string is used for its pending play.
     */
    private fun handlePlayFlowAction(
        playFlowAction: PlayFlowAction,
        recommendedItem: CollectionItem? = null,
        continuationContext: String? = ""
    ) {
        when (playFlowAction) {
            is PlayContent -> {
                // The recommended item goes with the effect, so the next content can be tied to
                // the recommendation that started it.
                setEffect { AmazonPlayerEffect.LoadNewContent(playFlowAction, recommendedItem) }
            }

            is LoginPlayFlow -> {
                // The pending play uses the recommended item's playlist when there is one, else the
                // playlist this view model was created with. After login it can resume with the same
                // continuation context.
                PlayAfterAuthManager.setPendingPlay(recommendedItem?.playlistId ?: playContent.playListId, continuationContext.orEmpty())
                setEffect { AmazonPlayerEffect.NavigateToLogin }
            }

            is StartBillingPlayFlow -> {
                PlayAfterAuthManager.setPendingPlay(recommendedItem?.playlistId ?: playContent.playListId, continuationContext.orEmpty())
                setEffect { AmazonPlayerEffect.NavigateToChoosePlan }
            }

            is ContinuePlay -> {
                // The current video keeps playing. Only the binge overlay is dismissed, and it
                // stays blocked.
                stopBingeFlow()
            }

            is ShowNoticePlayFlow -> {
                // The notice is posted for the screen that opened the player before the player
                // closes.
                viewModelScope.runCoroutine({
                    handleShowNoticeFlow(playFlowAction, ::setEffect)
                }, errorHandler = errorHandler::onError)
            }

            else -> {
                setEffect { AmazonPlayerEffect.ClosePlayer }
            }
        }
    }

    /**
     * Content can opt out of heartbeats through shouldSendHeartbeat. When it does not, the media
     * type is always MOVIE and the position goes from whole seconds.
     */
    private fun sendHeartbeat(positionSeconds: Long) {
        val currentContent = uiState.value.currentPlayContent ?: return
        if (!currentContent.shouldSendHeartbeat()) return

        viewModelScope.runCoroutine({
            val params = UpdateHeartbeatParams(
                heartbeatToken = currentContent.heartbeatToken,
                mediaId = currentContent.trackingId,
                mediaType = UpdateHeartbeatParams.MOVIE,
                position = PlaybackPosition.fromSeconds(positionSeconds)
            )
            extractData(updateHeartbeat(params))
        }, errorHandler = { error ->
            if (error is ConflictError) {
                setEffect { AmazonPlayerEffect.KickOut(error.messages.joinToString(",")) }
            } else {
                errorHandler.onError(error)
            }
        })
    }

    /**
     * Does nothing until a recommended item has been loaded.
     */
    private fun onNavigateToRecommendedItemDetails() {
        uiState.value.recommendedItem?.let {
            setEffect { AmazonPlayerEffect.NavigateToRecommendedItemDetails(it.id, it.type) }
        }
    }

    private fun getRecommendationData() {
        if (uiState.value.currentPlayContent?.overlayRecommendations != null) {
            recommendationsCanceled = false
        }
    }

    private fun onEndCreditsAvailable(endCredits: AmazonEndCredits) {
        uiState.value.currentPlayContent?.overlayRecommendations ?: return
        // Milliseconds are cut down to whole seconds: 5,432,900 ms becomes 5432. Content without
        // overlay recommendations leaves the value null, so recommendations never trigger.
        timeToShowRecommendation = (endCredits.startTimeMs / 1000).toInt()
    }

    private fun checkRecommendationFlow(position: Long) {
        val positionInSeconds = (position / 1000).toInt()
        timeToShowRecommendation?.let { timeToShow ->
            if (positionInSeconds >= timeToShow && !recommendationsCanceled && uiState.value.recommendedItem == null) {
                viewModelScope.runCoroutine({
                    getRecommendedCollectionItem()
                    startRecommendationTimer()
                }, errorHandler = errorHandler::onError)
            }
        }
    }

    private suspend fun getRecommendedCollectionItem() {
        val overlayRecommendations = uiState.value.currentPlayContent?.overlayRecommendations ?: return

        val collectionParams = GetRecommendedCollectionParams(
            url = overlayRecommendations.url.orEmpty(),
            resourceId = overlayRecommendations.resourceId.orEmpty()
        )
        // Only the first item is used, and it is null when the collection is empty. Subtitles are
        // hidden while the overlay shows and come back in stopRecommendationFlow.
        val recommendedItem = extractData(getRecommendedCollection(collectionParams)).items.firstOrNull()
        playerController?.disableSubtitles()
        setState {
            copy(
                showRecommendations = true,
                recommendedItem = recommendedItem
            )
        }
    }

    // Counts down from RECOMMENDATION_TIMER seconds, then plays the recommended item.
    private fun startRecommendationTimer() {
        // As with the binge job, the reference stays after completion, so only
        // stopRecommendationFlow allows a new countdown.
        if (recommendationTimerJob != null) return

        recommendationTimerJob = viewModelScope.launch {
            (RECOMMENDATION_TIMER - 1).downTo(1).asFlow()
                .onEach { delay(1000L) }
                .onStart { emit(RECOMMENDATION_TIMER) }
                .onCompletion { cause ->
                    if (cause == null) {
                        // cause is null only when the countdown finishes. Cancelling through
                        // stopRecommendationFlow completes with a cancellation, so nothing plays.
                        playRecommendedItem()
                    }
                }
                .collect { setState { copy(recommendationTimer = it) } }
        }
    }

    private fun onVideoEnded() {
        // Handled once per view model.
        if (videoEndedHandled) return
        videoEndedHandled = true

        // In picture-in-picture, the end of the video closes the player and no next content is
        // requested.
        if (uiState.value.isInPictureInPictureMode) {
            setEffect { AmazonPlayerEffect.ClosePlayer }
            return
        }

        // When binge buttons are showing or their countdown exists, what comes next is left to the
        // binge flow. Otherwise recommendations are stopped and the play flow is asked, with the
        // starting context, what follows.
        if (uiState.value.showBingeButtons || bingeTimerJob != null) return
        stopRecommendationFlow()
        val continuationContext = playContent.continuationContext
        viewModelScope.runCoroutine({
            val params = PlayFlowParams(playContent.playListId, continuationContext)
            val playFlowAction = extractData(playFlow(params))
            handlePlayFlowAction(playFlowAction, continuationContext = continuationContext)
        }, errorHandler = errorHandler::onError)
    }

    /**
     * Requests the recommended item with auto-play. It runs when the countdown finishes or when
     * the UI asks, and does nothing if no item has loaded.
     */
    internal fun playRecommendedItem() {
        viewModelScope.runCoroutine({
            uiState.value.recommendedItem?.let {
                val params = PlayFlowParams(it.playlistId, playBehaviour = PlayBehaviour.AUTO_PLAY)
                val playContentAction = extractData(playFlow(params))
                handlePlayFlowAction(playContentAction, it)
            }
        }, errorHandler = errorHandler::onError)
    }

    private fun stopRecommendationFlow() {
        playerController?.restoreSubtitles()
        setState { copy(showRecommendations = false, recommendationTimer = null) }
        // The cancel flag stops checkRecommendationFlow from showing the overlay again. Nothing in
        // this class clears it after this point.
        recommendationsCanceled = true
        recommendationTimerJob?.cancel()
        recommendationTimerJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Only the reference is dropped. The controller is destroyed only on the ClosePlayer
        // action.
        playerController = null
    }

    internal fun trackAction(action: AmazonPlayerTrackAction) {
        // Each tracked action becomes a custom RUM action named by its value, with no attributes.
        GlobalRumMonitor.get().addAction(type = RumActionType.CUSTOM, name = action.value, attributes = emptyMap())
    }
}
