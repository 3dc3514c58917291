/*
 * Runs the same 403 retry scenario against the coroutine-based TrailerPlayerViewModel. Its suspend
 * use cases return ApiResult, and the settings store is the real implementation over the
 * Robolectric application. After each of three 403 reports, the main looper is drained so work
 * posted by that report runs before the next one. The play flow must have been invoked exactly
 * once, and the error dialog flag must be true.
 */
package com.norrivan.presentationcommon.player

import android.os.Looper
import com.norrivan.data.dataStore.SettingsDataStoreImpl
import com.norrivan.domain.ApiResult
import com.norrivan.domain.analytics.Event
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.domain.useCase.UpdateTrailerHeartbeat
import com.norrivan.domain.useCase.UpdateTrailerHeartbeatParams
import com.norrivan.presentation.player.trailer.TrailerPlayerViewModel
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BasePlayerViewModelTest {

    /**
     * A fresh PlayContent per call; it is both the starting content and every play-flow answer.
     */
    private fun content() = PlayContent(
        playListId = "trailer-1", title = "Title", subTitle = "", image = "", heartbeatToken = "",
        continuationContext = "", trackingId = "", playheadPosition = 0, type = PlayContentType.MOVIE,
        isLive = false, streams = listOf(EpixStream(playlistUrl = "https://cdn.example/trailer-1.mpd"))
    )

    @Test
    fun a403ThatKeepsComingAfterItsRetryShowsTheErrorDialog() {
        // Counts each invoke of the play-flow use case.
        var playRequests = 0
        // The server answers the play request with the content each time; its stream keeps answering 403.
        val playFlow = object : PlayFlow {
            override suspend fun invoke(params: PlayFlowParams): ApiResult<PlayFlowAction> {
                playRequests++
                return ApiResult.Success(content())
            }
        }
        // Heartbeats always succeed without doing anything, so they cannot add errors of their
        // own.
        val heartbeat = object : UpdateTrailerHeartbeat {
            override suspend fun invoke(params: UpdateTrailerHeartbeatParams): ApiResult<Unit> = ApiResult.Success(Unit)
        }
        val trackEvent = object : TrackEvent {
            override fun enqueue(event: Event) {}
            override suspend fun invoke(params: Event): ApiResult<Unit> = ApiResult.Success(Unit)
        }
        val errorHandler = object : ErrorHandler {
            override fun onError(error: Throwable) {}
            override fun log(error: Throwable) {}
            override fun logErrorWithDetails(error: ApiError) {}
            override fun handleApiError(error: ApiError) {}
        }
        // Both log levels are dropped; the test checks requests and the dialog flag, not logging.
        val logger = object : DatadogLogger {
            override fun logWarn(message: String?, throwable: Throwable?) {}
            override fun logError(message: String, throwable: Throwable?) {}
        }
        // Built directly with its constructor rather than through Koin.
        val viewModel = TrailerPlayerViewModel(
            false, content(), playFlow, heartbeat, SettingsDataStoreImpl(RuntimeEnvironment.getApplication()),
            trackEvent, errorHandler, logger
        )
        viewModel.preparePlayback()

        repeat(3) {
            viewModel.onPlayerError(403)
            // Drains work the report posted to the main looper, so each report sees the state the
            // previous one left.
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(1, playRequests)
        // The value is read as a plain Boolean here, with no null case to allow for.
        assertTrue(viewModel.showPlayerErrorDialog.value)
    }
}
