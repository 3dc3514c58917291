/*
 * Plays a title through AmazonPlayerActivity with the Amazon video SDK pointed at PlayerSdkServer.
 * Setup gives Robolectric AAC and AVC decoders, a QA hooks file, debug per-API endpoint overrides
 * and a validated Wi-Fi network. A PlayContent then comes from PlayFlow and an envelope from the
 * server's data file. player() launches the activity for an envelope and hooks its SDK player's
 * errors, and tap() clicks a control only when it is shown and enabled. Three launches follow: an
 * unissued envelope, an issued one whose controls are tapped, and one closed with Back.
 */
package com.norrivan.presentation.amazonPlayer

import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.amazon.avod.config.ServiceDebugConfig
import com.amazon.avod.core.Framework
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.player.ContentErrorCallback
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.PlayerErrorCallback
import com.amazon.video.sdk.player.PlayerEvent
import com.google.gson.JsonParser
import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.AmazonPlaybackEnvelope
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.semantics
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppRunner
import com.norrivan.presentation.EpixApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer
import standin.playersdk.PlayerSdkServer
import java.io.File
import java.io.Serializable

/** AmazonPlayerActivity, as AmazonPlayerScreen starts it, playing through the SDK against its stand-in (PlayerSdkServer). */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
class AmazonPlayerActivityTest {

    /**
     * Koin's context is global to the JVM, so stopping it lets the next test's app start a fresh
     * graph.
     */
    @After
    fun endProcess() = stopKoin()

    /**
     * These SDK endpoint paths each get an override to the server's base URL below.
     */
    private val apis = setOf("/cdp/usage/v3/GetAppStartupConfig", "/cdp/catalog/GetPlaybackResources", "/playback/prs/GetVodPlaybackResources",
        "/playback/drm/GetWidevineLicense", "/playback/drm/GetPlayReadyLicense", "/cdp/playback/pes/StartSession",
        "/cdp/playback/pes/UpdateSession", "/cdp/playback/pes/StopSession")

    @Test
    fun thePlayerScreenPlaysThroughTheSdkAndItsControls() {
        val backend = BackendServer.start()
        val services = PlayerSdkServer.start()
        try {
            val app = startApp(backend)
            // The device's software AAC and AVC decoders, and the QA hooks file a debug SDK left in Downloads
            // (Robolectric's media store can't type a .properties file).
            listOf(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2) to "c2.android.aac.decoder",
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080) to "c2.android.avc.decoder").forEach { (format, name) ->
                val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                // Only the AVC decoder gets a profile and level (High at level 4.1) and the
                // flexible YUV420 colour format; the AAC decoder gets just its format.
                if (name.contains("avc")) caps.setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel41 }))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                // Each decoder is registered in the shadow codec list as a non-encoder under its
                // device name.
                ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps.build()).build())
            }
            // mkdirs runs first because the Downloads directory may not exist yet on the
            // Robolectric file system.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).run { mkdirs(); File(this, "QA_HOOKS.properties").createNewFile() }
            // A debug build of the SDK: its per-API endpoint overrides point at the stand-in.
            Framework.enableDebugConfiguration()
            // The override table is initialized with the API list before per-API overrides are
            // enabled and each path is set.
            ServiceDebugConfig.getInstance().run { initialize(apis); setUseServerApiSpecificOverride(true); apis.forEach { setServerApiSpecificOverride(it, services.baseUrl()) } }
            // The device joins a validated Wi-Fi network; the SDK, told so, fetches its startup config again.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(capabilities).addCapability(it) }
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            // The active network gets internet, validated and Wi-Fi capabilities before the
            // connectivity broadcast is sent.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Polls until AmazonPlayerSdk hands out a non-null SDK.
            println("SDK: ${waitFor("the SDK") { AmazonPlayerSdk.getPlayerSdk() }}")

            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            // The cast requires PlayFlow to answer with PlayContent for movie-103.
            val played = await("the play answer") { GlobalContext.get().get<PlayFlow>()(PlayFlowParams(playlistId = "movie-103")) }.extractData() as PlayContent
            // The stand-in's title and the envelope it issued for it (nothing in the play flow fills one in).
            val (envelope, titleId) = JsonParser.parseReader(PlayerSdkServer::class.java.getResourceAsStream("/standin/playersdk/playersdk-data.json")!!.reader())
                .asJsonObject.getAsJsonObject("envelopes").entrySet().first().let { it.key to it.value.asString }
            // Code that reads this Koin property then reaches PlayerSdkServer.
            GlobalContext.get().setProperty("LUMINA_BASE_URL", services.baseUrl())
            // Finds the activity's only AmazonPlayerViewModel in its ViewModelStore; single throws
            // if there are none or several.
            fun viewModel(activity: AmazonPlayerActivity) = activity.viewModelStore.let { s -> s.keys().map { s[it] } }.filterIsInstance<AmazonPlayerViewModel>().single()
            // The controller is read from the view model's private field and stays null until the
            // screen supplies it.
            fun controller(activity: AmazonPlayerActivity) = field<AmazonPlayerController?>(viewModel(activity), "playerController")
            // The activity as AmazonPlayerScreen starts it; the controller the screen made and gave the view model,
            // and the errors its player reports (printed).
            fun player(envelope: String) = Robolectric.buildActivity(AmazonPlayerActivity::class.java,
                Intent(app, AmazonPlayerActivity::class.java).putExtra("play_content",
                    played.copy(amazonPlaybackEnvelope = AmazonPlaybackEnvelope(titleId, envelope)) as Serializable)).setup().get().also { activity ->
                val controller = waitFor("the controller") { controller(activity) }.also { println("controller from the screen: $it") }
                // The callbacks go on the controller's private Player, so SDK errors show up in
                // the test output.
                field<Player>(controller, "player").run {
                    on(PlayerEvent.ContentError::class.java, ContentErrorCallback { println("content error: ${it.playbackError}") })
                    on(PlayerEvent.PlayerError::class.java, PlayerErrorCallback { println("player error: ${it.playbackError}") })
                }
            }
            // A tap as a user makes it: only on a control shown and enabled.
            fun tap(activity: AmazonPlayerActivity, label: String) {
                // Matches the first clickable node that has a child whose content descriptions
                // include the label exactly.
                val node = semantics(activity.window.decorView).firstOrNull { n -> SemanticsActions.OnClick in n.config &&
                    n.children.any { label in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } } }
                // The click happens only when the node exists and lacks the Disabled property; the
                // printed state tells the three cases apart.
                val enabled = (node != null && SemanticsProperties.Disabled !in node.config).also { if (it) click(activity, label) }
                println("$label: ${if (node == null) "not shown" else if (enabled) "tapped" else "disabled"}; " +
                    viewModel(activity).uiState.value.run { "playing=$isPlaying loading=$isLoading position=$currentPosition/$duration" })
            }
            // Waits for the activity to finish, then requires the latest toast to be the general
            // error message.
            fun endsWithTheErrorToast(activity: AmazonPlayerActivity) {
                waitFor("the activity to finish", { screenText(activity) }) { activity.takeIf { it.isFinishing } }
                assertEquals(app.getString(com.norrivan.presentationcommon.R.string.general_error_message), ShadowToast.getTextOfLatestToast().also { println("finished; toast: $it") })
            }

            // An envelope the stand-in did not issue: the screen's content-error path.
            endsWithTheErrorToast(player("not-issued"))
            // The server's answer log must record the unissued envelope as invalid for this title.
            assertTrue("GetVodPlaybackResources titleId=$titleId envelope=not-issued -> PlaybackEnvelope.Invalid" in services.answers)

            // The issued envelope: the screen's controller loads the title; its rating and controls.
            val playing = player(envelope)
            // Polls the answer log until the server has answered the issued envelope.
            waitFor("the resources answer") { services.answers.firstOrNull { it.startsWith("GetVodPlaybackResources") && envelope in it } }
            // The in-playback rating from the stand-in (Lumina); the screen shows it once playback starts.
            println("rating: ${waitFor("the rating") { viewModel(playing).uiState.value.inPlaybackRatingV3 }}; on screen: ${screenText(playing)}")
            // The controls are tapped in this order, and the Resize tap is what changes the zoom
            // checked next.
            listOf("Play", "Rewind", "Fast Forward", "Track Selection", "Resize").forEach { tap(playing, it) }
            // The SDK's player takes the zoom on its own thread.
            println("zoom: " + waitFor("the zoom") { field<Player?>(controller(playing)!!, "player")?.zoomLevel?.takeIf { it == ZoomLevel.FullScreen } })
            endsWithTheErrorToast(playing)
            assertTrue("GetVodPlaybackResources titleId=$titleId envelope=$envelope -> playbackUrls" in services.answers)

            // Back closes the player: the activity finishes, with no further toast.
            val closed = player(envelope)
            tap(closed, "Back")
            waitFor("the close") { closed.takeIf { it.isFinishing } }
            // Two toasts in all, one for each run that ended in error; closing with Back adds
            // none.
            assertEquals(2, ShadowToast.shownToastCount())
            println("calls: ${services.calls}\nanswers: ${services.answers}")
        } finally {
            // Both servers stop in finally, whether the test passes or fails.
            services.stop()
            backend.stop()
        }
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the returned value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
