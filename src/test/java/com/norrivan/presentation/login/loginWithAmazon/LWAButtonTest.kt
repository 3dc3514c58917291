/*
 * Checks that the Login with Amazon button still delivers the SDK's answer when it is recomposed
 * while sign-in is away. A Koin-provided logger records every warning message in a list. The
 * button is composed with its width held in int state and clicked. The width is then changed to
 * force a recomposition. Pausing and resuming the activity lets the answer arrive. The test
 * expects exactly one "LwA onError" warning.
 */
package com.norrivan.presentation.login.loginWithAmazon

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentationcommon.core.DatadogLogger
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LWAButtonTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theAnswerReachesTheListenerWhenTheButtonRecomposedBeforeTheViewerCameBack() {
        // Nullable because logWarn accepts a null message; the list keeps one entry per warning,
        // in order.
        val warnings = mutableListOf<String?>()
        startKoin {
            modules(module {
                single<DatadogLogger> {
                    object : DatadogLogger {
                        override fun logWarn(message: String?, throwable: Throwable?) { warnings += message }
                        override fun logError(message: String, throwable: Throwable?) {}
                    }
                }
            })
        }
        // The controller is kept so the activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        // Changing this state below makes the composition run LWAButton again with a new maxWidth.
        val width = mutableIntStateOf(320)
        activity.setContent { LWAButton(onAccessTokenReceived = {}, maxWidth = width.intValue.dp) }

        click(activity, "Sign in with Amazon")
        // The screen recomposes the button while Amazon's sign-in page is shown.
        width.intValue = 300
        // Runs main-looper work due within the next second, including the recomposition the width
        // change scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // The viewer comes back: the activity resumes and the SDK hands its answer (a refusal here) to the listener.
        controller.pause().resume()

        // Exactly one entry: a missing answer leaves the list empty, and a doubled delivery gives
        // two.
        assertEquals(listOf("LwA onError"), warnings)
    }
}
