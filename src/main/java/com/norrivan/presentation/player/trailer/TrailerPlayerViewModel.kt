/*
 * Drives trailer playback on top of BasePlayerViewModel: when the video ends it emits a no-op play
 * flow on navigateBack so the screen leaves, and each heartbeat reports the position to the
 * trailer heartbeat use case.
 */
package com.norrivan.presentation.player.trailer

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.NoopPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.UpdateTrailerHeartbeat
import com.norrivan.domain.useCase.UpdateTrailerHeartbeatParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.player.BasePlayerViewModel

class TrailerPlayerViewModel(
    isQaEnvironment: Boolean,
    playContent: PlayContent,
    playFlow: PlayFlow,
    private val updateTrailerHeartbeat: UpdateTrailerHeartbeat,
    settingsDataStore: SettingsDataStore,
    trackEvent: TrackEvent,
    private val errorHandler: ErrorHandler,
    datadogLogger: DatadogLogger
) : BasePlayerViewModel(isQaEnvironment, playContent, playFlow, settingsDataStore, trackEvent, errorHandler, null, datadogLogger) {
    override fun onVideoEnded() {
        // The emission runs in viewModelScope, and failures are passed to errorHandler.onError.
        viewModelScope.runCoroutine(
            block = { navigateBack.emit(NoopPlayFlow()) },
            errorHandler = errorHandler::onError
        )
    }
    override suspend fun sendHeartbeat(positionInSeconds: Long) {
        val trackingId = (currentPlayContent.trackingId)
        // Content with an empty tracking id sends no heartbeat at all.
        if (trackingId.isNotEmpty()) {
            updateTrailerHeartbeat(
                UpdateTrailerHeartbeatParams(
                    id = trackingId.toInt(),
                    position = positionInSeconds
                )
            ).extractData()
        }
    }
}
