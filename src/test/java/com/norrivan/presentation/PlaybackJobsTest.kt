/*
 * Plays titles through the started app against the BackendServer and checks that each player sends
 * heartbeats and closes when the backend answers a conflict. The test starts the backend and the
 * app, then takes use cases from the Koin container to get PlayContent answers, hands them to
 * SmartPlayAdapter and builds the player from the intent it started. The top-level signIn logs the
 * app in, and OtherDevice opens a second session for the same account over plain HTTP, so the
 * backend sees two devices playing. Order matters: the other device's heartbeat must land before
 * the paid player starts, and the backend is stopped in finally whatever happens.
 */
package com.norrivan.presentation

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.LoginWithIntegrityToken
import com.norrivan.domain.LoginWithIntegrityTokenParams
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.core.SmartPlayAdapter
import com.norrivan.presentation.player.movie.MoviePlayerActivity
import android.app.Activity
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.player.LiveTVPlayerActivityArgs
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.player.liveTV.LiveTVPlayerActivity
import com.norrivan.presentation.player.trailer.TrailerPlayerActivity
import org.robolectric.Robolectric
import com.norrivan.presentation.player.MoviePlayerActivityArgs
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.useCase.UpdateTrailerHeartbeat
import com.norrivan.domain.useCase.UpdateTrailerHeartbeatParams
import standin.backend.lastBeats
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/** Playback (jobs 34-38) from the started app against the backend stand-in. */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaybackJobsTest {

    /**
     * Clearing the global Koin container after each test lets the next test's startApp fill it
     * afresh, since Koin refuses a second start while one is running.
     */
    @After
    fun endProcess() = stopKoin()

    /**
     * Jobs 34, 36, 37, 38 from one start. 34: play requests as the details screen makes them, smart play starts the
     * phone's player (no TV). 36: anonymous, the free title plays in the movie player and its heartbeat at 10 s
     * reaches the backend; signed in as the viewer while the account plays on another device, the paid title's
     * heartbeat is answered 409 and the player closes with the backend's message for its caller (kick-out).
     * 38: the live channel's player is kicked out the same way. 37: the trailer player plays its video, whose
     * numeric id the trailer heartbeat sends.
     */
    @Test
    fun job34_36_37_38_playersSendHeartbeatsAndAConflictKicksThemOut() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            val koin = GlobalContext.get()
            // Runs PlayFlow through await until it answers, unwraps the result and casts it to
            // PlayContent, so any other kind of play answer fails the test at the cast.
            fun play(id: String) = await("the play answer for $id") {
                koin.get<PlayFlow>()(PlayFlowParams(playlistId = id))
            }.extractData() as PlayContent
            fun smartPlay(id: String): Activity {
                val content = play(id)
                koin.get<SmartPlayAdapter>().invokeSmartPlay(main, content)
                // nextStartedActivity takes intents off the application's queue one at a time, and
                // waitFor keeps polling until one is there.
                val intent = waitFor("the player for $id") { shadowOf(app).nextStartedActivity }
                assertEquals(MoviePlayerActivity::class.java.name, intent.component?.className)
                // Reading the token back through MoviePlayerActivityArgs proves the play answer
                // survives serialisation into the intent.
                assertEquals(content.heartbeatToken, MoviePlayerActivityArgs.deserializeArgs(intent).playContent.heartbeatToken)
                // setup() takes the player through create, start and resume, so it is playing by
                // the time it is returned.
                return Robolectric.buildActivity(MoviePlayerActivity::class.java, intent).setup().get()
            }

            // The stand-in's media holds no samples; its manifest lasts as long as the title: the position runs on
            // from where the player starts (0; the paid title's playhead) and a heartbeat goes out at each 10 s.
            val free = smartPlay("movie-103")
            // Any recorded beat with a value above 0 counts, which the free title's 10 s heartbeat
            // supplies; beats of 0 alone keep the wait going.
            waitFor("the free title's heartbeat") { backend.lastBeats().values.firstOrNull { it > 0 } }
            free.finish()

            // From here on the app's play requests carry the viewer's signed-in session.
            signIn("viewer@example.com", "Watch1234")
            val other = OtherDevice(backend.baseUrl(), "viewer@example.com", "Watch1234")
            // A 204 means the other device's heartbeat for movie-102 was accepted, so the account
            // is now playing elsewhere and the paid title's own heartbeat draws the 409.
            assertEquals(204, other.heartbeat(other.play("movie-102")))
            val paid = smartPlay("movie-101")
            // takeIf turns the boolean into the value waitFor polls for: null while the player is
            // still open.
            waitFor("the kick-out") { paid.takeIf { it.isFinishing } }
            // The kick-out reaches the caller as a cancelled result carrying the backend's text
            // under "error_message".
            assertEquals(Activity.RESULT_CANCELED, shadowOf(paid).resultCode)
            assertEquals("You are already watching on another device.", shadowOf(paid).resultIntent.getStringExtra("error_message"))

            // The live player is built straight from its args rather than through smart play; the
            // other device is still playing, so its heartbeat meets the same conflict.
            val live = Robolectric.buildActivity(LiveTVPlayerActivity::class.java, LiveTVPlayerActivityArgs(play("channel-hits")).intent(app)).setup().get()
            waitFor("the channel's kick-out") { live.takeIf { it.isFinishing } }

            val trailer = play("video-901")
            // The play answer for video-901 has to be typed as a trailer for the trailer player to
            // be the right one.
            assertEquals(PlayContentType.TRAILER, trailer.type)
            val trailerPlayer = Robolectric.buildActivity(TrailerPlayerActivity::class.java, TrailerPlayerActivityArgs(trailer).intent(app)).setup().get()
            // Waiting for the title's text shows the trailer player has composed its screen.
            waitForText(trailerPlayer, trailer.title)
            await("the trailer's heartbeat") {
                // trackingId must be numeric: toInt throws on anything else and fails the test
                // before the heartbeat is sent.
                koin.get<UpdateTrailerHeartbeat>()(UpdateTrailerHeartbeatParams(trailer.trackingId.toInt(), 10))
            }.extractData()
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            backend.stop()
        }
    }
}

/** The login screen's call, with the integrity token the Play Integrity stand-in gives. */
fun signIn(email: String, password: String) = await("login") {
    // Goes through the same use case as the login screen, with a fixed string as the integrity
    // token.
    GlobalContext.get().get<LoginWithIntegrityToken>()(LoginWithIntegrityTokenParams(email, password, "integrity-token"))
}.extractData()

/** A second device of one account, speaking to the backend as the app's REST and GraphQL clients do. */
class OtherDevice(private val base: String, email: String, password: String) {
    // This initializer runs before the init block, so login already carries the token; while
    // sessions itself is being called, token is not yet set, which is why call leaves its header
    // off for that path.
    private val token: String = call("POST", "sessions", """{"apikey":"other","device":{"guid":"other-device"}}""")
        .second.getAsJsonObject("device_session")["session_token"].asString

    // Logging in binds the new device session to the account, so later calls act as that account.
    init { call("POST", "login", """{"user":{"email":"$email","password":"$password"}}""") }

    /** The heartbeat token of a Play answer. */
    fun play(id: String): String = call("POST", "graphql",
        """{"operationName":"Play","query":"query Play { playFlow(id: \"$id\", supportedActions: [\"play_content\"]) { __typename ... on PlayContent { heartbeatToken } } }"}""")
        .second.getAsJsonObject("data").getAsJsonObject("playFlow")["heartbeatToken"].asString

    // Sends position 10 under the given heartbeat token and returns just the status, for example
    // 204 when accepted.
    fun heartbeat(hb: String): Int = call("POST", "heartbeats", """{"content":{"position":10}}""", hb).first

    // Returns the status code and the parsed body; the optional heartbeat token adds
    // X-Heartbeat-Token.
    private fun call(method: String, path: String, body: String, heartbeat: String? = null): Pair<Int, JsonObject> {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // Every path except sessions carries the device's session token.
        if (path != "sessions") c.setRequestProperty("X-Session-Token", token)
        heartbeat?.let { c.setRequestProperty("X-Heartbeat-Token", it) }
        c.outputStream.use { it.write(body.toByteArray()) }
        // Status 400 and up is read from errorStream, which may be null; orEmpty makes that an
        // empty body, so a 409 gives its error JSON or nothing.
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.reader()?.readText().orEmpty()
        // A blank body, as with 204, becomes an empty JsonObject; a body that is not a JSON object
        // throws.
        return c.responseCode to (if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject)
    }
}
