/*
 * Shared player view model that chooses a stream from the current play content, publishes player
 * UI state through flows, and reports stream status and heartbeats. preparePlayback selects a
 * stream, then emits the Bitmovin arguments and the start tuple the player collects. Raw player
 * positions flow into positionUpdated, whose collector (started in init) sets skip-button
 * visibility and calls the subclass's sendHeartbeat every ten seconds. Heartbeat failures go
 * through doOnHeartbeatError, which either fills kickOut or restarts the collector. A 403 player
 * error refetches play content once through playFlow, and onPlayerReady allows that retry again.
 */
package com.norrivan.presentationcommon.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.isNetworkError
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.StreamStatusData
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.domain.useCase.TrackStreamStatusData
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Subclasses must implement sendHeartbeat. When trackStreamStatusData is null, stream status
 * reports are skipped without error.
 */
abstract class BasePlayerViewModel(
    private val isQaEnvironment: Boolean,
    playContent: PlayContent,
    private val playFlow: PlayFlow,
    private val settingsDataStore: SettingsDataStore,
    private val trackEvent: TrackEvent,
    private val errorHandler: ErrorHandler,
    private val trackStreamStatusData: TrackStreamStatusData?,
    private val datadogLogger: DatadogLogger
) : ViewModel(), PlayerContract.ViewModel {

    companion object {
        /**
         * Measured in seconds: heartbeats go out at non-zero positions that are multiples of this,
         * such as 10, 20 and 30.
         */
        private const val HEART_BEAT_INTERVAL = 10L

        private const val STREAM_PLAYED_SUCCESSFUL_MESSAGE = "success"
        private const val STREAM_PLAYED_FAILURE_MESSAGE = "fail"
        private const val STREAM_ERROR = "Something is wrong with the streams."
    }

    /**
     * replay = 1 lets a collector that subscribes after preparePlayback still receive the latest
     * start tuple; bitmovinVideoArguments below works the same way.
     */
    override val startPlay = MutableSharedFlow<PlayerContract.PlayerTuple>(replay = 1)
    override val navigateBack = MutableSharedFlow<PlayFlowAction>()
    override val navigateToChoosePlan = MutableSharedFlow<PlayFlowAction>()
    override val navigateToLogin = MutableSharedFlow<PlayFlowAction>()
    override val isLoading = MutableStateFlow(true)
    override val showPlayerErrorDialog = MutableStateFlow(false)
    /**
     * An empty string means no kick-out. On a heartbeat conflict it holds the conflict messages
     * joined by commas.
     */
    override val kickOut = MutableStateFlow("")
    override val title = MutableStateFlow("")
    override val streamUrl = MutableStateFlow("")
    override val streamId = MutableStateFlow("")
    override val subTitle = MutableStateFlow("")
    override val skipButtonText = MutableStateFlow("")
    override val showBingeButtons = MutableStateFlow(false)
    override val closePlayer = MutableSharedFlow<Unit>()
    override val showSkipButton = MutableStateFlow(false)
    override val movePlayerToPosition = MutableSharedFlow<Long>()
    override val bitmovinVideoArguments = MutableSharedFlow<PlayerContract.BitmovinTuple>(replay = 1)
    override val showTrackSelectionDialog = MutableStateFlow(false)
    override val showStreamSelectionDialog = MutableStateFlow(false)
    override val shouldContinuePlay = MutableSharedFlow<Unit>()
    override val isSubtitlesEnabled = MutableStateFlow(false)
    override val playerReady = MutableSharedFlow<Unit>()
    /**
     * Playlist URLs that raised a DRM exception. In QA, preparePlayback skips any stream whose URL
     * is listed here.
     */
    override val streamUrlExceptionList = MutableStateFlow<List<String>>(emptyList())

    /**
     * Replaced by play() when a 403 retry fetches fresh content.
     */
    var currentPlayContent: PlayContent = playContent
        protected set

    protected var isInPictureInPictureMode: Boolean = false

    /**
     * Holds whole seconds for subclasses, while positionUpdated keeps the raw milliseconds that
     * drive the heartbeat collector.
     */
    protected val playerPosition = MutableStateFlow(0L)
    private val positionUpdated = MutableStateFlow(0L)
    /**
     * Set by preparePlayback and read by status reporting and DRM handling. It stays null when no
     * stream qualifies.
     */
    private var streamToPlay: EpixStream? = null
    /**
     * Limits 403 handling to one refetch until the player reports ready.
     */
    private var alreadyRetriedOnce = false
    private var failedHeartbeatSeconds: Long? = null

    /**
     * The position collector starts before any position can arrive, so early updates are not lost.
     */
    init {
        subscribeToPositionUpdates()
        getSubtitlesVisibility()
    }

    private fun getSubtitlesVisibility() {
        viewModelScope.runCoroutine({
            // Subtitles default to enabled when no stored value exists.
            isSubtitlesEnabled.value = settingsDataStore.getSubtitlesEnabledStatus().firstOrNull() ?: true
        }, errorHandler::onError)
    }

    override fun preparePlayback(stream: EpixStream?, shouldResetPosition: Boolean) {
        title.value = currentPlayContent.title
        subTitle.value = currentPlayContent.subTitle
        currentPlayContent.skipIntro?.let { skipIntro ->
            skipButtonText.value = skipIntro.cta
        }

        // Outside QA, the first unplayed stream is taken and marked played, so each call moves
        // forward. With streams A and B, the first call picks A, a DRM retry picks B, and a third
        // call finds none.
        if (!isQaEnvironment) {
            streamToPlay = currentPlayContent.streams.firstOrNull { !it.played }?.also { it.played = true }
        } else if (stream == null) {
            val streamUrlExceptions = streamUrlExceptionList.value
            streamToPlay =
                currentPlayContent.streams.firstOrNull { !streamUrlExceptions.contains(it.playlistUrl) }
        } else {
            streamToPlay = stream
        }

        // The stream id and URL are shown only in QA builds.
        if (isQaEnvironment) {
            streamId.value = streamToPlay?.id ?: ""
            streamUrl.value =
                streamToPlay?.playlistUrl ?: ""
        }

        streamToPlay?.let { selectedStream ->
            viewModelScope.runCoroutine({
                bitmovinVideoArguments.emit(
                    PlayerContract.BitmovinTuple(
                        currentPlayContent,
                        selectedStream
                    )
                )
            }, errorHandler::onError)

        }

        // With no stream, a warning with the title is logged and startPlay is not emitted, so the
        // player never receives a start tuple.
        if (streamToPlay == null) {
            datadogLogger.logWarn(
                message = "title: ${currentPlayContent.title}",
                throwable = Throwable(STREAM_ERROR)
            )
            return
        }

        viewModelScope.runCoroutine({
            // shouldResetPosition is passed to the player so it can tell a fresh start from
            // resuming at the current position.
            startPlay.emit(PlayerContract.PlayerTuple(streamToPlay!!, currentPlayContent, shouldResetPosition))
        }, errorHandler::onError)
    }

    override fun showLoading() {
        isLoading.value = true
    }

    override fun hideLoading() {
        isLoading.value = false
    }

    override fun onVideoEnded() {
        // no-op by default
    }

    override fun onPlayerPositionUpdate(playerPosition: Long) {
        // Stored in seconds for subclasses. The raw millisecond value goes to positionUpdated,
        // whose collector handles skip visibility and heartbeats.
        this.playerPosition.value = convertToSeconds(playerPosition)
        positionUpdated.value = playerPosition
    }

    override fun onSkipButtonClicked() {
        viewModelScope.runCoroutine({
            // skipTo is in seconds and converted for the player, so 90 becomes 90000 ms. The
            // button is hidden even when skipTo is absent.
            currentPlayContent.skipIntro?.skipTo?.value?.let { seconds ->
                movePlayerToPosition.emit(convertToMilliSeconds(seconds))
            }
            showSkipButton.value = false
        }, errorHandler::onError)
    }

    override fun saveCaptionsVisibility(isVisible: Boolean) {
        viewModelScope.runCoroutine({
            settingsDataStore.saveSubtitlesEnabledStatus(isVisible)
        }, errorHandler::onError)
    }

    override fun onPlayerError(responseCode: Int) {
        handlePlayerError(responseCode)
    }

    override fun onDrmException() {
        // The current URL is added to the exception list only once (as an empty string when no
        // stream is set). preparePlayback then picks another stream: outside QA the next unplayed
        // one, in QA the first URL that is not listed.
        if (streamUrlExceptionList.value.contains(streamToPlay?.playlistUrl).not()) {
            streamUrlExceptionList.value += streamToPlay?.playlistUrl ?: ""
        }
        preparePlayback()
    }

    override fun pause() {
        // no-op by default
    }

    override fun logStreamError(errorCode: Int) {
        // Only movies and episodes report stream status; other content types return at once.
        if (currentPlayContent.type != PlayContentType.MOVIE && currentPlayContent.type != PlayContentType.EPISODE) return

        viewModelScope.runCoroutine({
            // Reports a failure with the error code as text and an empty internal id when no
            // stream is selected.
            trackStreamStatusData?.invoke(
                StreamStatusData(
                    internalStreamId = streamToPlay?.internalStreamId ?: "",
                    playbackStatus = STREAM_PLAYED_FAILURE_MESSAGE,
                    playbackStatusCode = errorCode.toString()
                )
            )
        }, errorHandler::onError)
    }

    override fun onStreamLoaded() {
        // Success is reported only for movies and episodes, and only when a stream was selected.
        if (currentPlayContent.type != PlayContentType.MOVIE && currentPlayContent.type != PlayContentType.EPISODE) return

        viewModelScope.runCoroutine({
            streamToPlay?.let { stream ->
                trackStreamStatusData?.invoke(
                    StreamStatusData(
                        internalStreamId = stream.internalStreamId,
                        playbackStatus = STREAM_PLAYED_SUCCESSFUL_MESSAGE,
                        playbackStatusCode = ""
                    )
                )
            }
        }, errorHandler::onError)
    }

    abstract suspend fun sendHeartbeat(positionInSeconds: Long)

    override fun onBackButtonClicked() {
        viewModelScope.runCoroutine({
            closePlayer.emit(Unit)
        }, errorHandler::onError)
    }

    override fun toggleMultiTrackSelectionDialogVisibility() {
        // Closing the dialog emits shouldContinuePlay so the player resumes. Opening it emits
        // nothing.
        showTrackSelectionDialog.value = !showTrackSelectionDialog.value

        if (!showTrackSelectionDialog.value) {
            viewModelScope.runCoroutine({
                shouldContinuePlay.emit(Unit)
            }, errorHandler::onError)
        }
    }

    override fun toggleStreamSelectionDialogVisibility() {
        showStreamSelectionDialog.value = !showStreamSelectionDialog.value

        if (!showStreamSelectionDialog.value) {
            viewModelScope.runCoroutine({
                shouldContinuePlay.emit(Unit)
            }, errorHandler::onError)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        this.isInPictureInPictureMode = isInPictureInPictureMode

        // Leaving picture-in-picture does not show the button again directly; the next new
        // position update decides through setSkipButtonVisibility.
        if (isInPictureInPictureMode) {
            showSkipButton.value = false
        }
    }

    override fun onResume() {
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.PLAYER))
    }

    override fun onPlayerReady() {
        // The content plays, so a later 403 gets its own single retry.
        alreadyRetriedOnce = false
        viewModelScope.runCoroutine({
            playerReady.emit(Unit)
        }, errorHandler::onError)
    }

    /**
     * Open for subclasses. In the base class, every code other than 403 goes straight to the error
     * dialog.
     */
    protected open fun handlePlayerError(responseCode: Int) {
        when (responseCode) {
            // A 403 gets one retry that fetches fresh play content. A second 403 before the
            // player is ready shows the error dialog.
            403 -> {
                if (!alreadyRetriedOnce) {
                    alreadyRetriedOnce = true
                    play()
                } else {
                    displayPlayerErrorDialog()
                }
            }

            else -> displayPlayerErrorDialog()
        }
    }

    override val isQaEnabled: Boolean get() {
        return isQaEnvironment
    }

    private fun subscribeToPositionUpdates() {
        viewModelScope.runCoroutine({
            positionUpdated.collect {
                // Integer seconds, so 30500 ms counts as 30 and still triggers a heartbeat.
                val seconds = convertToSeconds(it)

                setSkipButtonVisibility(seconds)

                // Position zero and positions between intervals are skipped; 25 s sends nothing,
                // while 30 s continues.
                if (seconds == 0L || (seconds % HEART_BEAT_INTERVAL != 0L)) return@collect

                // A position whose heartbeat just failed is not resent when it is replayed
                // on resubscription.
                if (seconds == failedHeartbeatSeconds) return@collect

                // Held until the heartbeat succeeds, so a failure leaves the position it was sent
                // for, not the one the player reached meanwhile.
                failedHeartbeatSeconds = seconds
                // If this suspending call throws, failedHeartbeatSeconds stays set, the collection
                // ends and the error lambda below runs.
                sendHeartbeat(seconds)
                failedHeartbeatSeconds = null
            }
        }, { error ->
            doOnHeartbeatError(error) {
                // The collector restarts only when doOnHeartbeatError invokes this function. The
                // conflict branch does not, so heartbeats stop after a kick-out.
                subscribeToPositionUpdates()
            }
        })
    }

    protected open fun doOnHeartbeatError(throwable: Throwable, resubscribeFunction: () -> Unit) {
        when (throwable) {
            is ConflictError -> {
                // No resubscription happens here, so no further heartbeats are sent.
                kickOut.value = throwable.messages.joinToString(",")
            }

            else -> {
                // Network errors resubscribe silently. Other errors are logged with the title
                // first and then resubscribe too.
                if (throwable.isNetworkError()) {
                    resubscribeFunction()
                } else {
                    datadogLogger.logWarn(
                        message = "heartbeatError: ${currentPlayContent.title}",
                        throwable = throwable
                    )
                    resubscribeFunction()
                }
            }
        }
    }

    internal fun convertToSeconds(milliseconds: Long): Long {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return milliseconds / 1000
    }

    private fun convertToMilliSeconds(seconds: Int): Long {
        // The Long literal makes the product a Long, so large second values do not overflow Int.
        return seconds * 1000L
    }

    internal fun setSkipButtonVisibility(positionInSeconds: Long) {
        val startTime = currentPlayContent.skipIntro?.showAt?.value
        val displayDuration = currentPlayContent.skipIntro?.showDuration?.value

        val isWithinWindow = if (startTime != null && displayDuration != null) {
            // The end is excluded: with showAt 30 and showDuration 15, the button shows from
            // second 30 through second 44.
            positionInSeconds in startTime until (startTime + displayDuration)
        } else {
            false
        }

        // The button stays hidden in picture-in-picture even inside the window.
        showSkipButton.value = isWithinWindow && !isInPictureInPictureMode
    }

    private fun play() {
        viewModelScope.runCoroutine({
            // The refetch reuses the playlist id and continuation context and asks for auto-play.
            val params = PlayFlowParams(
                playlistId = currentPlayContent.playListId,
                continuationContext = currentPlayContent.currentContext,
                playBehaviour = PlayBehaviour.AUTO_PLAY
            )

            val result = playFlow(params).extractData()

            // Any result that is not a PlayContent shows the error dialog.
            if (result is PlayContent) {
                // The new content replaces the old, and preparePlayback picks a stream from its
                // list.
                currentPlayContent = result
                preparePlayback()
            } else {
                displayPlayerErrorDialog()
            }
        }, errorHandler::onError)
    }

    private fun displayPlayerErrorDialog() {
        showPlayerErrorDialog.value = true
    }
}
