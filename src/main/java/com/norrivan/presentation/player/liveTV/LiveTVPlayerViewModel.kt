/*
 * Live TV view model that reuses the shared player base, passes null for one base argument, and
 * adds only heartbeat reporting. sendHeartbeat sends the current content's heartbeat token and
 * tracking id with a fixed "channel" label and the position converted from seconds. It skips the
 * call entirely when the content reports that no heartbeat is needed.
 */
package com.norrivan.presentation.player.liveTV

import com.norrivan.domain.extractData
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.model.PlaybackPosition
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.shouldSendHeartbeat
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.UpdateHeartbeat
import com.norrivan.domain.useCase.UpdateHeartbeatParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.player.BasePlayerViewModel

internal class LiveTVPlayerViewModel(
    isQaEnvironment: Boolean,
    playContent: PlayContent,
    playFlow: PlayFlow,
    private val updateHeartbeat: UpdateHeartbeat,
    settingsDataStore: SettingsDataStore,
    trackEvent: TrackEvent,
    errorHandler: ErrorHandler,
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
), LiveTVPlayerContract.ViewModel {
    override suspend fun sendHeartbeat(positionInSeconds: Long) {
        // The check runs on currentPlayContent at every call, so heartbeats follow whatever
        // content the base class holds now rather than the constructor argument.
        if (currentPlayContent.shouldSendHeartbeat()) {
            // For example, 90 seconds becomes PlaybackPosition.fromSeconds(90), and extractData()
            // unwraps the use-case result before this suspend function returns.
            updateHeartbeat(
                UpdateHeartbeatParams(
                    currentPlayContent.heartbeatToken,
                    currentPlayContent.trackingId,
                    "channel",
                    PlaybackPosition.fromSeconds(positionInSeconds)
                )
            ).extractData()
        }
    }
}
