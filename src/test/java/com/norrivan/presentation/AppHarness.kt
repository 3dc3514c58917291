/*
 * Runs the whole app under Robolectric for end-to-end tests. AppRunner turns on content-provider
 * installation and the default uncaught-exception handler before each test. AppHarness then marks
 * the device online, points the app's injected clients at a BackendServer's base URL, walks from
 * SplashActivity to MainActivity, and reads or drives the screen. Every wait goes through waitFor,
 * which alternates running the paused main looper with short real sleeps so that main-thread and
 * background work both advance. Screen reading and taps go through the unmerged Compose semantics
 * tree plus plain TextViews.
 */
package com.norrivan.presentation

import android.app.Activity
import android.app.Application
import android.content.Intent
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
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.runners.model.FrameworkMethod
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.backend.BackendServer
import java.io.File
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

/**
 * The host as a device gives it, for tests that run the program from its start (EpixApp, the manifest's
 * application): the manifest's content providers installed before Application.onCreate (Firebase's start-up
 * provider initialises FirebaseApp there) and a default uncaught-exception handler (EpixApp wraps it).
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Both settings are made before super.beforeTest so they are already in place when it runs;
     * the content-provider switch is reached by reflection on the environment's class.
     */
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        System.setProperty("robolectric.installDefaultUncaughtExceptionHandler", "true")
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** What the program's tests share: the app pointed at a stand-in, waiting on the main looper, the screen's text. */
object AppHarness {

    /** The app as the start leaves it, pointed at [backend]. */
    fun startApp(backend: BackendServer): EpixApp {
        // The cast fails unless the test runs with EpixApp as its application.
        val app = onlineDevice() as EpixApp
        // The environment switch's own path: set the base URL, rebuild the injected clients. Launch work on
        // background threads may be building a client or repository for the default host as the switch drops
        // them (Koin keeps a module's single factories across unload and reload, so what is built then
        // survives): a second switch, once that work has run, drops it too.
        GlobalContext.get().setProperty("API_BASE_URL", backend.baseUrl())
        repeat(2) {
            app.restartInjector()
            // Thread.sleep gives background threads real time to run, while idleFor advances the
            // paused main looper's clock by 500 ms and runs what falls due.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        }
        return app
    }

    /** A device has an ANDROID_ID, and it is online: its active network has internet access. */
    fun onlineDevice(): Application = RuntimeEnvironment.getApplication().also { app ->
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // Its process is named after the package (WorkManager runs work in the app's default process only).
        app.applicationInfo.processName = app.packageName
        // The shadowed ConnectivityManager then reports internet access among the active network's
        // capabilities.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Splash (started by [intent], the launcher's by default) runs its start tasks; returns the MainActivity it opens. */
    fun splashToMain(app: EpixApp, intent: Intent? = null): MainActivity {
        // setup() drives the splash through create, start and resume.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val next = waitFor("MainActivity to be started") {
            // The device plays the splash video to its end.
            findVideo(splash.window.decorView)?.let { shadowOf(it).onCompletionListener?.onCompletion(null) }
            // nextStartedActivity takes each started intent off the queue, so intents for other
            // activities are passed over and dropped; the completion is fired again on each poll
            // until MainActivity is started.
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
        }
        // MainActivity is built from the intent the splash sent, so it sees the same extras.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** Off the main thread, as the view models run them, while the main looper keeps running. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> await(what: String, call: suspend () -> T): T {
        // Runs on Dispatchers.IO in its own scope, so a call that posts to the main thread can
        // still complete while waitFor keeps the main looper moving.
        val answer = CoroutineScope(Dispatchers.IO).async { call() }
        // Wrapping the answer in Result gives waitFor a non-null value even when T is null; if the
        // call threw, getCompleted rethrows that exception out of the probe.
        return waitFor(what) { if (answer.isCompleted) Result.success(answer.getCompleted()) else null }.getOrThrow()
    }

    /** The active network becomes a Wi-Fi network, and the system tells the apps that watch it. */
    fun joinWifi(app: EpixApp) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The registered network callbacks are called directly with the same capabilities object.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
    }

    /**
     * Searches depth-first in child order and returns the first VideoView found, or null.
     */
    fun findVideo(v: View): VideoView? = when (v) {
        is VideoView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findVideo(v.getChildAt(it)) }
        else -> null
    }

    /** Runs the main looper until [probe] gives a value; fails after 60 s with what [seen] shows. */
    fun <T : Any> waitFor(what: String, seen: () -> Any? = { null }, probe: () -> T?): T {
        // The deadline uses System.nanoTime, which wall-clock changes do not affect.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60)
        while (System.nanoTime() < end) {
            // Each round advances the main looper 50 ms, checks probe, then sleeps 20 ms of real
            // time for background threads; at roughly 70 ms a round, that is at most about 850
            // rounds before the 60 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            probe()?.let { return it }
            Thread.sleep(20)
        }
        // seen is evaluated only here, to show what the screen held when time ran out.
        throw AssertionError("timed out waiting for $what; on screen: ${seen()}")
    }

    /** Waits until a line of the activity's screen holds [text]; returns the screen's lines. */
    fun waitForText(activity: Activity, text: String): List<String> =
        waitFor("\"$text\" on screen", { screenText(activity) }) { screenText(activity).takeIf { l -> l.any { text in it } } }

    fun screenText(activity: Activity): List<String> = screenText(activity.window.decorView)

    /** The text of the Compose semantics and the TextViews under [root]. */
    fun screenText(root: View): List<String> {
        // Compose text comes first, then TextView text in depth-first order; empty TextViews are
        // skipped.
        val lines = mutableListOf<String>()
        semantics(root).forEach { n -> n.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text } }
        fun view(v: View) {
            if (v is android.widget.TextView && v.text.isNotEmpty()) lines += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { view(v.getChildAt(it)) }
        }
        view(root)
        return lines
    }

    /** Every Compose semantics node under [root]. */
    fun semantics(root: View): List<SemanticsNode> {
        val nodes = mutableListOf<SemanticsNode>()
        // Pre-order: a node is added before its children.
        fun node(n: SemanticsNode) { nodes += n; n.children.forEach(::node) }
        fun view(v: View) {
            // The unmerged tree keeps each node's own properties instead of merging them into the
            // parent, which is why click also looks at a node's children.
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) (0 until v.childCount).forEach { view(v.getChildAt(it)) }
        }
        view(root)
        return nodes
    }

    /**
     * Joins text values and content descriptions with spaces; a node with neither gives an empty
     * string.
     */
    private fun label(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

    /** Taps the first clickable node whose text or content description (or a child's) holds [text]. */
    fun click(activity: Activity, text: String) {
        // Matching is by substring and takes the first node in pre-order, so a shorter text can
        // hit an earlier, longer label; children are looked at one level deep only.
        val node = waitFor("a clickable \"$text\"", { screenText(activity) }) {
            semantics(activity.window.decorView).firstOrNull { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (text in label(n) || n.children.any { text in label(it) })
            }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Types [value] into the [index]th text field of the screen. */
    fun type(activity: Activity, value: String, index: Int = 0) {
        val field = waitFor("text field $index", { screenText(activity) }) {
            // getOrNull gives null while fewer than index+1 fields exist, so the wait goes on
            // until that field appears; fields are counted in pre-order.
            semantics(activity.window.decorView).filter { it.config.getOrNull(SemanticsActions.SetText) != null }.getOrNull(index)
        }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    }

    fun saveScreenshot(root: View, file: File) {
        // createBitmap rejects a zero width or height, so a view that has not been laid out is
        // drawn into a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument of 100 does not change the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
        println("Screenshot: ${file.absolutePath}")
    }
}
