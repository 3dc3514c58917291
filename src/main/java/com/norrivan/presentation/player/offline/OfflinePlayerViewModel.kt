/*
 * Drives playback of content already on the device by adapting the shared player view model to
 * offline conditions. Heartbeats are sent to the server when the network tracker reports
 * AVAILABLE; otherwise they are written to the local heartbeat database with a timestamp. After a
 * successful remote send, the local last position is also updated. Ending playback and skipping
 * the intro each launch work in viewModelScope, and any failure goes to errorHandler.onError.
 */
package com.norrivan.presentation.player.offline

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SkipIntroClickEvent
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.model.PlaybackPosition
import com.norrivan.domain.playFlowActions.NoopPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.TrackDownloadEvent
import com.norrivan.domain.useCase.UpdateHeartbeat
import com.norrivan.domain.useCase.UpdateHeartbeatParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.player.BasePlayerViewModel
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * errorHandler is both kept here and passed to the base class, so base and subclass errors reach
 * the same handler.
 */
class OfflinePlayerViewModel(
    isQaEnvironment: Boolean,
    playContent: PlayContent,
    playFlow: PlayFlow,
    settingsDataStore: SettingsDataStore,
    trackEvent: TrackEvent,
    private val trackDownloadEvent: TrackDownloadEvent,
    private val networkStatusTracker: NetworkStatusTracker,
    private val updateHeartbeat: UpdateHeartbeat,
    private val offlineHeartbeatDBRepository: OfflineHeartbeatDBRepository,
    private val errorHandler: ErrorHandler,
    datadogLogger: DatadogLogger,
) : BasePlayerViewModel(
        isQaEnvironment,
        playContent,
        playFlow,
        settingsDataStore,
        trackEvent,
        errorHandler,
        null,
        datadogLogger,
    ) {
    /**
     * Emits a NoopPlayFlow on navigateBack when the video ends, and does nothing else.
     */
    override fun onVideoEnded() {
        viewModelScope.runCoroutine({
            navigateBack.emit(NoopPlayFlow())
        }, errorHandler::onError)
    }

    override suspend fun sendHeartbeat(positionInSeconds: Long) {
        // With an empty heartbeat token, no heartbeat is recorded, either locally or remotely.
        if (currentPlayContent.heartbeatToken.isEmpty()) {
            return
        }
        // Without a network connection the heartbeat is stored locally instead of being sent
        if (networkStatusTracker.networkStatus.value != NetworkStatus.AVAILABLE) {
            // The position is stored as an Int (125L seconds becomes 125), and the time is stored
            // as the epoch-millisecond string from System.currentTimeMillis.
            offlineHeartbeatDBRepository.addHeartbeat(
                id = currentPlayContent.id,
                lastPosition = positionInSeconds.toInt(),
                currentTimeStamp = System.currentTimeMillis().toString(),
            )
            return
        }

        // mediaType is always MOVIE, whatever the content is.
        val params =
            UpdateHeartbeatParams(
                heartbeatToken = currentPlayContent.heartbeatToken,
                mediaId = currentPlayContent.id,
                mediaType = UpdateHeartbeatParams.MOVIE,
                position = PlaybackPosition.fromSeconds(positionInSeconds),
            )

        // The value from extractData is discarded, and the local update below runs only once this
        // call returns.
        updateHeartbeat(params).extractData()

        offlineHeartbeatDBRepository.updateLastPosition(currentPlayContent.id, positionInSeconds.toInt())
    }

    /**
     * The opt-in is needed for kotlin.time.Clock, which supplies the event time.
     */
    @OptIn(ExperimentalTime::class)
    override fun onSkipButtonClicked() {
        // The base skip behaviour runs at once, before the tracking coroutine is launched.
        super.onSkipButtonClicked()
        viewModelScope.runCoroutine({
            // When skipIntro is null, cta falls back to an empty string.
            trackDownloadEvent(
                SkipIntroClickEvent(
                    screen = EventScreen.PLAYER.value,
                    resourceId = currentPlayContent.playListId,
                    cta = currentPlayContent.skipIntro?.cta ?: "",
                    eventTime = Clock.System.now().toString(),
                ),
            )
        }, errorHandler::onError)
    }
}
