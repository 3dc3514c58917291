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
import com.norrivan.presentation.player.movie.MoviePlayerViewModel
import com.norrivan.presentation.player.liveTV.LiveTVPlayerViewModel
import com.norrivan.presentation.player.MoviePlayerActivityArgs
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.useCase.UpdateTrailerHeartbeat
import com.norrivan.domain.useCase.UpdateTrailerHeartbeatParams
import org.koin.core.parameter.parametersOf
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

    @After
    fun endProcess() = stopKoin()

    /**
     * Jobs 34, 36, 37, 38 from one start, signed in as the viewer. 34: the play request for a paid title gives
     * PlayContent and smart play starts the movie player. 36: the player activity stops while inflating its layout
     * (NoSuchFieldError ColorStateListItem_android_lStar: the build's androidx.core R lacks the API 31 attribute),
     * so its view model runs as the activity would drive it: the same account plays on another device, so the
     * heartbeat at 10 s (none at 5 s) is answered 409 and the player is kicked out with the backend's message.
     * 38: a live channel's heartbeat is kicked out the same way. 37: a trailer's heartbeat names its video.
     */
    @Test
    fun job34_36_37_38_playerHeartbeatsAndAConflictKicksThePlayerOut() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            signIn("viewer@example.com", "Watch1234")
            val koin = GlobalContext.get()
            fun play(id: String) = await("the play answer for $id") {
                koin.get<PlayFlow>()(PlayFlowParams(playlistId = id))
            }.extractData() as PlayContent

            koin.get<SmartPlayAdapter>().invokeSmartPlay(main, play("movie-101"))
            val intent = waitFor("the player to be started") { shadowOf(app).nextStartedActivity }
            assertEquals(MoviePlayerActivity::class.java.name, intent.component?.className)
            val content = MoviePlayerActivityArgs.deserializeArgs(intent).playContent

            val trailer = play("video-901")
            assertEquals(PlayContentType.TRAILER, trailer.type)
            await("the trailer's heartbeat") {
                koin.get<UpdateTrailerHeartbeat>()(UpdateTrailerHeartbeatParams(trailer.trackingId.toInt(), 10))
            }.extractData()

            // The same account is watching on another device: each heartbeat of this one conflicts.
            val other = OtherDevice(backend.baseUrl(), "viewer@example.com", "Watch1234")
            assertEquals(204, other.heartbeat(other.play("movie-102")))
            val movie = koin.get<MoviePlayerViewModel> { parametersOf(content) }
            movie.onPlayerPositionUpdate(5_000) // no heartbeat between the 10 s marks
            movie.onPlayerPositionUpdate(10_000)
            val message = waitFor("the movie's kick-out") { movie.kickOut.value.takeIf { it.isNotEmpty() } }
            assertEquals("You are already watching on another device.", message)
            val live = koin.get<LiveTVPlayerViewModel> { parametersOf(play("channel-hits")) }
            live.onPlayerPositionUpdate(20_000)
            waitFor("the channel's kick-out") { live.kickOut.value.takeIf { it.isNotEmpty() } }
            assertEquals(0L, backend.lastBeats()[content.heartbeatToken])
        } finally {
            backend.stop()
        }
    }
}

/** The login screen's call, with the integrity token the Play Integrity stand-in gives. */
fun signIn(email: String, password: String) = await("login") {
    GlobalContext.get().get<LoginWithIntegrityToken>()(LoginWithIntegrityTokenParams(email, password, "integrity-token"))
}.extractData()

/** A second device of one account, speaking to the backend as the app's REST and GraphQL clients do. */
class OtherDevice(private val base: String, email: String, password: String) {
    private val token: String = call("POST", "sessions", """{"apikey":"other","device":{"guid":"other-device"}}""")
        .second.getAsJsonObject("device_session")["session_token"].asString

    init { call("POST", "login", """{"user":{"email":"$email","password":"$password"}}""") }

    /** The heartbeat token of a Play answer. */
    fun play(id: String): String = call("POST", "graphql",
        """{"operationName":"Play","query":"query Play { playFlow(id: \"$id\", supportedActions: [\"play_content\"]) { __typename ... on PlayContent { heartbeatToken } } }"}""")
        .second.getAsJsonObject("data").getAsJsonObject("playFlow")["heartbeatToken"].asString

    fun heartbeat(hb: String): Int = call("POST", "heartbeats", """{"content":{"position":10}}""", hb).first

    private fun call(method: String, path: String, body: String, heartbeat: String? = null): Pair<Int, JsonObject> {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        if (path != "sessions") c.setRequestProperty("X-Session-Token", token)
        heartbeat?.let { c.setRequestProperty("X-Heartbeat-Token", it) }
        c.outputStream.use { it.write(body.toByteArray()) }
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.reader()?.readText().orEmpty()
        return c.responseCode to (if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject)
    }
}
