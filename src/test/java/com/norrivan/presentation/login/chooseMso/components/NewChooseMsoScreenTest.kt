/*
 * Checks that the choose-provider screen hands up a top app bar state whose title renders the
 * expected text, even when loading the provider list fails. The view model is built from
 * hand-written stubs and served by Koin. The screen runs in one activity and passes its state
 * through setTopAppbarState into a snapshot state variable. A second activity reads that variable
 * and draws the title. The choreographer is paused so frames only advance with the clock. The
 * harness first waits for the state, then for the title text in the bar activity.
 */
package com.norrivan.presentation.login.chooseMso.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.ApiResult
import com.norrivan.domain.analytics.Event
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Environment
import com.norrivan.domain.model.LoginMso
import com.norrivan.domain.useCase.GetLoginMsos
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.login.chooseMso.ChooseMsoViewModel
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import java.io.IOException
import java.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class NewChooseMsoScreenTest {

    /**
     * Clears the Koin context started in the test so the next test can start its own.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun theTopAppBarItSetsShowsTheScreenTitle() {
        // The provider list doesn't load (offline); the screen sets the top app bar all the same.
        val msos = object : GetLoginMsos {
            // Failing the load shows that the top app bar does not depend on the list's content.
            override suspend fun invoke(params: Unit): ApiResult<List<LoginMso>> = ApiResult.Error(IOException("offline"))
        }
        // Every member throws UnsupportedOperationException, so any read of the session on this
        // path fails the test.
        val session = object : GetSession {
            override val deviceSessionFlow: StateFlow<DeviceSession> get() = throw UnsupportedOperationException()
            override val apiKey: String get() = throw UnsupportedOperationException()
            override val userStatus: StateFlow<Boolean> get() = throw UnsupportedOperationException()
            override suspend fun invalidate(): ApiResult<DeviceSession> = throw UnsupportedOperationException()
            override suspend fun invoke(params: Unit): ApiResult<DeviceSession> = throw UnsupportedOperationException()
        }
        // Saving is a no-op; reading the environment throws, like the session stub.
        val environment = object : EnvironmentDataStore {
            override suspend fun saveEnvironment(url: String) {}
            override suspend fun getEnvironment(): Flow<Environment> = throw UnsupportedOperationException()
        }
        // Events are dropped and reported as sent, so analytics never fail the test.
        val trackEvent = object : TrackEvent {
            override fun enqueue(event: Event) {}
            override suspend fun invoke(params: Event): ApiResult<Unit> = ApiResult.Success(Unit)
        }
        // Every error is swallowed, so the offline failure from the provider list surfaces only
        // through the screen's own state.
        val errorHandler = object : ErrorHandler {
            override fun onError(error: Throwable) {}
            override fun log(error: Throwable) {}
            override fun logErrorWithDetails(error: ApiError) {}
            override fun handleApiError(error: ApiError) {}
        }
        // Frames come only as the clock moves (the loading list's animation would keep a free-running main looper busy).
        ShadowChoreographer.setPaused(true)
        // With the choreographer paused, each 16 ms the clock moves yields one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // factory gives a new ChooseMsoViewModel on each lookup, all sharing these same stubs.
        startKoin { modules(module { factory { ChooseMsoViewModel(msos, session, environment, trackEvent, errorHandler) } }) }
        // The host's top app bar draws the title of the state the screen sets (the screen's body has a heading of its own).
        var topAppBarState by mutableStateOf<TopAppBarState?>(null)
        val bar = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Reading the snapshot state inside composition makes this content recompose when the
        // screen's callback assigns it; while it is null nothing is drawn.
        bar.setContent { topAppBarState?.title?.invoke() }
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContent {
            NewChooseMsoScreen(
                navigateToAllAvailableOffers = {},
                navigateToMsoLoginWebView = { _, _ -> },
                setTopAppbarState = { topAppBarState = it },
            )
        }
        // The lambda stays null until the screen's callback has run; only after that does the bar
        // have a title to draw.
        waitFor("the screen to set the top app bar") { topAppBarState }

        // The text is looked for in the bar activity only, so the screen's own heading cannot
        // produce the match.
        waitForText(bar, "Choose your TV provider")
    }
}
