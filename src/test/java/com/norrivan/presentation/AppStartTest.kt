/*
 * Runs the whole app under Robolectric against a local BackendServer and, in the first test, a
 * CompanionServer. AppHarness.startApp boots EpixApp pointed at the backend, and splashToMain
 * walks the splash through to MainActivity. From then on the tests take PlayFlow, GetSession,
 * SmartPlayAdapter and GenerateBelsarioToken from Koin's global context and call them as the
 * screens do. The await and waitFor helpers keep polling until their block gives a non-null
 * result. Every server is stopped in a finally block, and stopKoin in @After lets the next test's
 * application start its own Koin context.
 */
package com.norrivan.presentation

import com.google.gson.JsonParser
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.joinWifi
import com.norrivan.presentation.AppHarness.saveScreenshot
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import java.io.File
import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.GenerateBelsarioToken
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.domain.playFlowActions.PlayFlowAction
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer
import standin.companion.CompanionServer
import com.norrivan.presentation.core.SmartPlayAdapter
import com.norrivan.presentation.player.movie.MoviePlayerActivity
import com.norrivan.presentation.player.MoviePlayerActivityArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.URLMode
import tv.belsario.config.controller.ConfigFetcher
import tv.belsario.metrics.BelsarioMetricsProvider
import org.json.JSONObject

/**
 * The program's start, as the README's start command runs it: EpixApp (the manifest's application) with the
 * Koin property API_BASE_URL pointing at the stand-in backend, SplashActivity's start tasks, then
 * MainActivity on home. Prints the text on screen and saves target/start/home.png. The companion SDK that
 * the start initialises reaches its stand-in (standin.companion.CompanionServer) once on Wi-Fi.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /** Each test is a new app process; Koin's global context would outlive it in this JVM. */
    @After
    fun endProcess() = stopKoin()

    @Test
    fun startReachesHomeWithTheBackendsRowsAndTheCompanionSdkPlaysOnThePhoneWithNoTv() {
        // Both servers start before the try, so the finally block always has both to stop. The app
        // is given only the backend's address; the companion's host is handed to ConfigFetcher
        // later.
        val backend = BackendServer.start()
        val companion = CompanionServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)

            // The row titles come from the same JSON file the backend serves, so this wait follows
            // the data rather than fixed names.
            val rowTitles = homeRowTitles()
            // The condition is met as soon as any one row title is among the screen's lines, not
            // all of them. A null from takeIf keeps the wait polling.
            val text = waitFor("home rows on screen", { screenText(main.window.decorView) }) {
                screenText(main.window.decorView).takeIf { lines -> rowTitles.any { it in lines } }
            }
            println("Screen text (home):\n" + text.joinToString("\n"))
            saveScreenshot(main.window.decorView, File("target/start/home.png"))

            // Home's play effects created the BelsarioAdapter, which initialised the companion SDK; on a
            // mobile network it stays inactive. The SDK's setting for another config host (URL mode
            // PROXY_HOST) points it at the stand-in, then the phone joins a Wi-Fi network.
            val sdk = BelsarioContext.getInstance()
            // This is checked before the config host changes, so the later activation can only
            // come from joining Wi-Fi.
            assertFalse(sdk.isActive)
            // The URL mode and the proxy host are set before joinWifi, so the config request made
            // once the phone is on Wi-Fi goes to CompanionServer.
            ConfigFetcher.urlMode = URLMode.PROXY_HOST
            ConfigFetcher.proxyConfigServiceHost = companion.proxyHost()
            joinWifi(app)
            waitFor("the companion SDK to become active") { sdk.isActive.takeIf { it } }
            val appId = app.getString(R.string.belsario_app_id)
            // The request path must carry the app id from resources. Matching a prefix that ends
            // at '?' accepts any query string.
            assertTrue(companion.configRequests().any { it.startsWith("/v1/apps/$appId/remote/android?") })

            // Smart play as HandlePlayEffects starts it: no TV on the network, so the title plays on the phone.
            val playContent = await("the play answer") {
                // extractData unwraps the use case's result. The cast fails the test if movie-103
                // gives any answer other than PlayContent.
                GlobalContext.get().get<PlayFlow>()(PlayFlowParams(playlistId = "movie-103"))
            }.extractData() as PlayContent
            // Smart play receives the same PlayContent that the assertion on the player's
            // arguments compares against below.
            GlobalContext.get().get<SmartPlayAdapter>().invokeSmartPlay(main, playContent)
            // nextStartedActivity is null until an activity is started, so the wait polls it.
            // Reading it also removes that intent from the queue.
            val player = waitFor("the phone's player to be started") { shadowOf(app).nextStartedActivity }
            assertEquals(MoviePlayerActivity::class.java.name, player.component?.className)
            // The precheck found no TV: the SDK reports a view on the phone to its metrics service.
            waitFor("the mobile-view metric") { companion.metricsEvents().firstOrNull { it["event"].asString == "NEW_MOBILE_VIEW" } }
            // An event whose Base64 payload holds a '+' (as "~~~~~~" gives) reaches the service whole.
            BelsarioMetricsProvider.belsarioMetrics.log("PLUS_IN_PAYLOAD", JSONObject().put("title", "~~~~~~"), true)
            // The event is looked up by its name among CompanionServer's recorded metrics events;
            // firstOrNull keeps the wait going until it appears.
            waitFor("the event with a '+' in its payload") { companion.metricsEvents().firstOrNull { it["event"].asString == "PLUS_IN_PAYLOAD" } }
            // The player's intent is read back through MoviePlayerActivityArgs, and its playlist
            // must be the one smart play was given.
            assertEquals(playContent.playListId, MoviePlayerActivityArgs.deserializeArgs(player).playContent.playListId)
        } finally {
            // These run in a finally block, so a failed wait or assertion still shuts both servers
            // down.
            companion.stop()
            backend.stop()
        }
    }

    /** A play request as the details screen makes it: the backend decides from the session and the title. */
    @Test
    fun anonymousPlayRequestPlaysAFreeTitleAndAsksToLogInForOthers() {
        // This test needs only the backend; the companion SDK is never brought onto Wi-Fi here.
        val backend = BackendServer.start()
        try {
            startApp(backend)
            // The session the splash creates first (anonymous).
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            val playFlow = GlobalContext.get().get<PlayFlow>()
            // This local helper wraps PlayFlow, so each playlist id gives the unwrapped
            // PlayFlowAction.
            fun play(playlistId: String): PlayFlowAction =
                await("the play answer for $playlistId") { playFlow(PlayFlowParams(playlistId = playlistId)) }.extractData()
            val free = play("movie-103")
            // A free title must come back playable, with both a heartbeat token and at least one
            // stream.
            assertTrue(free is PlayContent && free.heartbeatToken.isNotEmpty() && free.streams.isNotEmpty())
            // For the same anonymous session, movie-101 must answer with a login step rather than
            // content.
            assertTrue(play("movie-101") is LoginPlayFlow)
            // The token the companion SDK's TV sign-in sends comes from the backend, for this session.
            val tvToken = await("the TV sign-in token") { GlobalContext.get().get<GenerateBelsarioToken>()(Unit) }.extractData()
            // The cast fails if the token use case returns anything other than a String.
            assertTrue((tvToken as String).isNotEmpty())
        } finally {
            backend.stop()
        }
    }

    /** Titles of the collections that the stand-in's home collection lists. */
    private fun homeRowTitles(): Set<String> {
        // Either !! fails at once if the class loader or the resource is missing. The use call
        // closes the reader after parsing.
        val data = javaClass.classLoader!!.getResourceAsStream("standin/backend/backend-data.json")!!
            .reader().use { JsonParser.parseReader(it).asJsonObject }
        val collections = data.getAsJsonArray("collections").map { it.asJsonObject }
        // first throws if no collection has the shortName "home".
        val home = collections.first { it["shortName"].asString == "home" }
        // For example, an item "collection:9" becomes "9", which is then matched against the
        // collections' shortName values.
        val refs = home.getAsJsonArray("items").map { it.asString.removePrefix("collection:") }.toSet()
        // The result is a Set, so two referenced collections with the same title count once.
        return collections.filter { it["shortName"].asString in refs }.map { it["title"].asString }.toSet()
    }
}
