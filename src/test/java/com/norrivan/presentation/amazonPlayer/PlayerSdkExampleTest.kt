package com.norrivan.presentation.amazonPlayer

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import com.amazon.avod.core.Framework
import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppRunner
import com.norrivan.presentation.EpixApp
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.GetGuid
import com.amazon.video.sdk.PlayerSdk
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.backend.BackendServer
import standin.playersdk.PlayerSdkServer
import java.io.File

/**
 * The player SDK's example: what the app's amazonPlayer package does, from AmazonPlayerSdk.initialize to
 * the controller's destroy, against the stand-in for the SDK's services (standin.playersdk.PlayerSdkServer).
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
class PlayerSdkExampleTest {

    @After
    fun endProcess() = stopKoin()

    private val apis = listOf(
        "/cdp/usage/v3/GetAppStartupConfig", "/cdp/catalog/GetPlaybackResources", "/playback/prs/GetVodPlaybackResources",
        "/playback/drm/GetWidevineLicense", "/playback/drm/GetPlayReadyLicense",
        "/cdp/playback/pes/StartSession", "/cdp/playback/pes/UpdateSession", "/cdp/playback/pes/StopSession"
    )

    @Test
    fun sdkInitializesAndPlaysAgainstItsStandIn() {
        val backend = BackendServer.start()
        val services = PlayerSdkServer.start()
        try {
            val app = startApp(backend)
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            val playContent = await("the play answer") {
                GlobalContext.get().get<PlayFlow>()(PlayFlowParams(playlistId = "movie-103"))
            }.extractData() as PlayContent
            println("play answer: ${playContent.playListId}, Amazon envelope: ${playContent.amazonPlaybackEnvelope}")

            // The device is on a Wi-Fi network that the system has validated.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(capabilities).addCapability(it) }
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            // The device's software AAC and AVC decoders.
            listOf(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2) to "c2.android.aac.decoder",
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080) to "c2.android.avc.decoder").forEach { (format, name) ->
                val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                if (name.contains("avc")) caps.setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel41 }))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps.build()).build())
            }
            // A debug build of the SDK: its per-API endpoint overrides (ServiceDebugConfig) point at the stand-in.
            Framework.enableDebugConfiguration()
            // Robolectric's media store can't type a .properties file: the QA hooks file the debug SDK makes
            // in Downloads is there already, as on a device that ran it before.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).run { mkdirs(); File(this, "QA_HOOKS.properties").createNewFile() }
            // The SDK's stored internal config (what its debug dialog writes).
            app.getSharedPreferences("InternalPreferences", Context.MODE_PRIVATE).edit().apply {
                putBoolean("ServiceDebugConfig:shouldUseServerApiSpecificOverride", true)
                apis.forEach { putString("ServiceDebugConfig:${it}_Override", services.baseUrl()) }
            }.commit()

            val errors = mutableListOf<String>()
            AmazonPlayerSdk.initialize(app, GetGuid(app), object : DatadogLogger {
                override fun logWarn(message: String?, throwable: Throwable?) {}
                override fun logError(message: String, throwable: Throwable?) { println("SDK error: $message $throwable"); errors += message; throwable?.printStackTrace() }
            })
            val sdk = waitFor("the SDK") { AmazonPlayerSdk.getPlayerSdk() ?: errors.firstOrNull() }
            println("SDK: $sdk, services: ${services.answers}")

            // The player as AmazonPlayerViewModel drives it, through the app's controller; the SDK's events as they come.
            val events = java.util.concurrent.CopyOnWriteArrayList<String>()
            fun event(e: String) { println("player event: $e"); events += e }
            val controller = AmazonPlayerController(app,
                onPlaybackStateChanged = { event("playing=$it") }, onLoadingStateChanged = { event("loading=$it") },
                onPositionChanged = { p, d -> event("position=$p/$d") }, onVideoEnded = { event("ended") },
                onSkipIntroAvailable = { event("skipIntro=$it") }, onSkipRecapAvailable = { event("skipRecap=$it") },
                onTracksAvailable = { a, s, _, _, c -> event("tracks audio=${a.size} subtitles=${s.size} captions=$c") },
                onZoomChanged = { event("zoom fullscreen=$it") }, onBingeDataAvailable = { event("binge=$it") },
                onEndCreditsAvailable = { event("endCredits=$it") }, onPlayerError = { event("playerError=$it") },
                onContentError = { event("contentError=$it") }, onSubtitleStreamSelected = { event("subtitle=$it") })
            controller.initialize(playContent, PlayerPreferences(null))
            controller.setRenderingConfig(android.widget.FrameLayout(app))
            runCatching { waitFor("a content state") { events.firstOrNull { it.startsWith("loading=false") || "Error" in it } } }
            controller.play(); controller.pause(); controller.seekTo(1_000); controller.toggleZoom()
            controller.updateAvailableTracks(); controller.selectSubtitleTrack(null)
            runCatching { waitFor("more events") { events.firstOrNull { "Error" in it } } }
            controller.destroy()
            println("events: $events")
            println("services: ${services.answers}")

            // Job 1: the SDK initialised after its startup config came from the stand-in and a renderer scheme resolved.
            assertTrue(sdk is PlayerSdk && "GET /cdp/usage/v3/GetAppStartupConfig" in services.calls)
            // Jobs 2, 3, 6: the player loaded the title with the app's envelope (empty: its play answer carries none);
            // the resources service refused the envelope and the SDK reported a content error.
            assertTrue("GetVodPlaybackResources titleId= envelope= -> PlaybackEnvelope.Invalid" in services.answers)
            assertTrue(events.any { it.startsWith("contentError=") && "errorCode=5014" in it })
            // Job 5: zoom (the SDK's zoom level, read back by the controller).
            assertTrue("zoom fullscreen=true" in events)
        } finally {
            services.stop()
            backend.stop()
        }
    }
}
