package com.norrivan.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonParser
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashActivity
import java.io.File
import java.util.concurrent.TimeUnit
import com.norrivan.domain.extractData
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.useCase.GenerateBelsarioToken
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.domain.playFlowActions.PlayFlowAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.junit.runners.model.FrameworkMethod
import java.lang.reflect.Method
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

/**
 * The program's start, as the README's start command runs it: EpixApp (the manifest's application) with the
 * Koin property API_BASE_URL pointing at the stand-in backend, SplashActivity's start tasks, then
 * MainActivity on home. Prints the text on screen and saves target/start/home.png. The companion SDK that
 * the start initialises reaches its stand-in (standin.companion.CompanionServer) once on Wi-Fi.
 */
@RunWith(AppStartTest.Runner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /**
     * Installs the manifest's content providers before Application.onCreate, as Android does (the
     * host leaves them out by default); Firebase's start-up provider initialises FirebaseApp there.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
            // Android always has a default uncaught-exception handler, which EpixApp wraps.
            System.setProperty("robolectric.installDefaultUncaughtExceptionHandler", "true")
            val environment = (sandbox as AndroidSandbox).testEnvironment
            environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
                .invoke(environment, true)
            super.beforeTest(sandbox, method, bootstrappedMethod)
        }
    }

    /** Each test is a new app process; Koin's global context would outlive it in this JVM. */
    @After
    fun endProcess() = stopKoin()

    @Test
    fun startReachesHomeWithTheBackendsRowsAndTheCompanionSdkPlaysOnThePhoneWithNoTv() {
        val backend = BackendServer.start()
        val companion = CompanionServer.start()
        try {
            val app = startApp(backend)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val next = waitFor("MainActivity to be started") {
                // The device plays the splash video to its end.
                findVideo(splash.window.decorView)?.let { shadowOf(it).onCompletionListener?.onCompletion(null) }
                shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
            }
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()

            val rowTitles = homeRowTitles()
            val text = waitFor("home rows on screen", { screenText(main.window.decorView) }) {
                screenText(main.window.decorView).takeIf { lines -> rowTitles.any { it in lines } }
            }
            println("Screen text (home):\n" + text.joinToString("\n"))
            saveScreenshot(main.window.decorView, File("target/start/home.png"))

            // Home's play effects created the BelsarioAdapter, which initialised the companion SDK; on a
            // mobile network it stays inactive. The SDK's setting for another config host (URL mode
            // PROXY_HOST) points it at the stand-in, then the phone joins a Wi-Fi network.
            val sdk = BelsarioContext.getInstance()
            assertFalse(sdk.isActive)
            ConfigFetcher.urlMode = URLMode.PROXY_HOST
            ConfigFetcher.proxyConfigServiceHost = companion.proxyHost()
            joinWifi(app)
            waitFor("the companion SDK to become active") { sdk.isActive.takeIf { it } }
            val appId = app.getString(R.string.belsario_app_id)
            assertTrue(companion.configRequests().any { it.startsWith("/v1/apps/$appId/remote/android?") })

            // Smart play as HandlePlayEffects starts it: no TV on the network, so the title plays on the phone.
            val playContent = await("the play answer") {
                GlobalContext.get().get<PlayFlow>()(PlayFlowParams(playlistId = "movie-103"))
            }.extractData() as PlayContent
            GlobalContext.get().get<SmartPlayAdapter>().invokeSmartPlay(main, playContent)
            val player = waitFor("the phone's player to be started") { shadowOf(app).nextStartedActivity }
            assertEquals(MoviePlayerActivity::class.java.name, player.component?.className)
            // The precheck found no TV: the SDK reports a view on the phone to its metrics service.
            waitFor("the mobile-view metric") { companion.metricsEvents().firstOrNull { it["event"].asString == "NEW_MOBILE_VIEW" } }
            assertEquals(playContent.playListId, MoviePlayerActivityArgs.deserializeArgs(player).playContent.playListId)
        } finally {
            companion.stop()
            backend.stop()
        }
    }

    /** A play request as the details screen makes it: the backend decides from the session and the title. */
    @Test
    fun anonymousPlayRequestPlaysAFreeTitleAndAsksToLogInForOthers() {
        val backend = BackendServer.start()
        try {
            startApp(backend)
            // The session the splash creates first (anonymous).
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            val playFlow = GlobalContext.get().get<PlayFlow>()
            fun play(playlistId: String): PlayFlowAction =
                await("the play answer for $playlistId") { playFlow(PlayFlowParams(playlistId = playlistId)) }.extractData()
            val free = play("movie-103")
            assertTrue(free is PlayContent && free.heartbeatToken.isNotEmpty() && free.streams.isNotEmpty())
            assertTrue(play("movie-101") is LoginPlayFlow)
            // The token the companion SDK's TV sign-in sends comes from the backend, for this session.
            val tvToken = await("the TV sign-in token") { GlobalContext.get().get<GenerateBelsarioToken>()(Unit) }.extractData()
            assertTrue((tvToken as String).isNotEmpty())
        } finally {
            backend.stop()
        }
    }

    /** The app as the start leaves it, pointed at [backend]. */
    private fun startApp(backend: BackendServer): EpixApp {
        val app = RuntimeEnvironment.getApplication() as EpixApp
        // A device has an ANDROID_ID, and it is online: its active network has internet access.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The environment switch's own path: set the base URL, rebuild the injected clients.
        GlobalContext.get().setProperty("API_BASE_URL", backend.baseUrl())
        app.restartInjector()
        return app
    }

    /** Off the main thread, as the view models run them, while the main looper keeps running. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> await(what: String, call: suspend () -> T): T {
        val answer = CoroutineScope(Dispatchers.IO).async { call() }
        return waitFor(what) { if (answer.isCompleted) Result.success(answer.getCompleted()) else null }.getOrThrow()
    }

    /** The active network becomes a Wi-Fi network, and the system tells the apps that watch it. */
    private fun joinWifi(app: EpixApp) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
    }

    private fun findVideo(v: View): VideoView? = when (v) {
        is VideoView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findVideo(v.getChildAt(it)) }
        else -> null
    }

    /** Titles of the collections that the stand-in's home collection lists. */
    private fun homeRowTitles(): Set<String> {
        val data = javaClass.classLoader!!.getResourceAsStream("standin/backend/backend-data.json")!!
            .reader().use { JsonParser.parseReader(it).asJsonObject }
        val collections = data.getAsJsonArray("collections").map { it.asJsonObject }
        val home = collections.first { it["shortName"].asString == "home" }
        val refs = home.getAsJsonArray("items").map { it.asString.removePrefix("collection:") }.toSet()
        return collections.filter { it["shortName"].asString in refs }.map { it["title"].asString }.toSet()
    }

    private fun <T : Any> waitFor(what: String, seen: () -> Any? = { null }, probe: () -> T?): T {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60)
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; on screen: ${seen()}")
    }

    private fun screenText(root: View): List<String> {
        val lines = mutableListOf<String>()
        fun node(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            n.children.forEach(::node)
        }
        fun view(v: View) {
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is android.widget.TextView && v.text.isNotEmpty()) lines += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { view(v.getChildAt(it)) }
        }
        view(root)
        return lines
    }

    private fun saveScreenshot(root: View, file: File) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
        println("Screenshot: ${file.absolutePath}")
    }
}
