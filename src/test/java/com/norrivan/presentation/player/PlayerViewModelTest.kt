/*
 * Checks the Rx-based player view model's limit on retries for repeated 403 player errors. Every
 * collaborator is a stub. Schedulers are trampolines, so each Rx chain finishes on the test thread
 * before the next line. After preparePlayback and three 403 reports, the play flow's execute must
 * have run exactly once and the error dialog flag must be true.
 */
package com.norrivan.presentation.player

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetPreferencesInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.PlayFlowParams
import com.norrivan.domain.interactor.SaveCaptionsVisibilityInteractor
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Preferences
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.presentationcommon.core.ErrorHandler
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {

    /**
     * A fresh PlayContent on each call with a single stream; it serves as both the starting
     * content and every play-flow answer.
     */
    private fun content() = PlayContent(
        playListId = "movie-1", title = "Title", subTitle = "", image = "", heartbeatToken = "",
        continuationContext = "", trackingId = "", playheadPosition = 0, type = PlayContentType.MOVIE,
        isLive = false, streams = listOf(EpixStream(playlistUrl = "https://cdn.example/movie-1.mpd"))
    )

    @Test
    fun a403ThatKeepsComingAfterItsRetryShowsTheErrorDialog() {
        // Counts only execute calls; executeCoroutine leaves it untouched, so the count covers the
        // Rx path alone.
        var playRequests = 0
        // The server answers the play request with the content each time; its stream keeps answering 403.
        val playFlow = object : PlayFlowInteractor {
            override fun execute(params: PlayFlowParams): Observable<PlayFlowAction> {
                playRequests++
                return Observable.just(content())
            }
            override suspend fun executeCoroutine(params: PlayFlowParams): PlayFlowAction = content()
        }
        val getPreferences = object : GetPreferencesInteractor {
            // never() emits nothing, so no preferences reach the view model during the test.
            override fun execute(params: Unit): Observable<Preferences> = Observable.never()
            override suspend fun executeCoroutine(params: Unit): Preferences = throw UnsupportedOperationException()
        }
        val saveCaptions = object : SaveCaptionsVisibilityInteractor {
            // empty() completes without a value, so saving captions finishes at once.
            override fun execute(params: Boolean): Observable<Unit> = Observable.empty()
            override suspend fun executeCoroutine(params: Boolean) = Unit
        }
        val schedulers = object : SchedulerProvider {
            // trampoline runs each task on the calling thread, so no Rx work is left pending when
            // a call returns.
            override val postExecutionScheduler = Schedulers.trampoline()
            override val executionScheduler = Schedulers.trampoline()
        }
        val errorHandler = object : ErrorHandler {
            override fun onError(error: Throwable) {}
            override fun log(error: Throwable) {}
            override fun logErrorWithDetails(error: ApiError) {}
            override fun handleApiError(error: ApiError) {}
        }
        // Anonymous subclass only so that sendHeartbeat completes empty instead of making a
        // request.
        val viewModel = object : PlayerViewModel(content(), playFlow, getPreferences, saveCaptions, schedulers, errorHandler) {
            override fun sendHeartbeat(positionInSeconds: Long): Observable<Unit> = Observable.empty()
        }
        viewModel.preparePlayback()

        // Three reports in a row: a retry that went past its limit would raise the request count
        // above one.
        repeat(3) { viewModel.onPlayerError(403) }

        assertEquals(1, playRequests)
        // Comparing with true treats a null value the same as false.
        assertTrue(viewModel.showPlayerErrorDialog.value == true)
    }
}
