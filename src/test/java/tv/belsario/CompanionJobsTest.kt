package tv.belsario

import com.norrivan.presentation.AppHarness.joinWifi
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppRunner
import com.norrivan.presentation.EpixApp
import com.norrivan.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import standin.backend.BackendServer
import standin.companion.CompanionServer
import standin.tv.TvServer
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.URLMode
import tv.belsario.config.controller.ConfigFetcher
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.DeviceType

/**
 * The companion SDK's jobs from the program's start, with a TV on the network (standin.tv.TvServer): the
 * app starts against the backend stand-in, the SDK's config host is the companion stand-in, the phone joins
 * Wi-Fi, and the TV announces itself there.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompanionJobsTest {

    @After
    fun endProcess() = stopKoin()

    private class Started(val app: EpixApp, val main: MainActivity, val companion: CompanionServer, val tv: TvServer)

    /** The app started and on Wi-Fi with the SDK active, a TV on the network; [block] runs, then all stops. */
    private fun withTv(block: Started.() -> Unit) {
        val backend = BackendServer.start()
        val companion = CompanionServer.start()
        val tv = TvServer.start()
        try {
            // Frames come only as the clock moves (the home skeleton's shimmer would keep a free-running
            // main looper busy inside the activity's setup).
            ShadowChoreographer.setPaused(true)
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
            val app = startApp(backend)
            val main = splashToMain(app)
            // Home's play effects create the BelsarioAdapter, which initialises the SDK (inactive off Wi-Fi).
            waitFor("the companion SDK to be initialised") { BelsarioContext.getInstance().smartPlayAdapter }
            ConfigFetcher.urlMode = URLMode.PROXY_HOST
            ConfigFetcher.proxyConfigServiceHost = companion.proxyHost()
            joinWifi(app)
            waitFor("the companion SDK to become active") { BelsarioContext.getInstance().isActive.takeIf { it } }
            Started(app, main, companion, tv).block()
        } finally {
            tv.stop()
            companion.stop()
            backend.stop()
        }
    }

    /** Job 2: the SDK's SSDP scanner hears the TV's announcements, reads its description and ECP device info, and caches it. */
    @Test
    fun discoveryFindsTheTvAndCachesIt() = withTv {
        // A Roku answers on ECP and DIAL: the device is a Roku once both services are cached.
        val device = waitFor("the TV in the device cache") {
            DeviceManager.getInstance().devices.firstOrNull { it.friendlyName == tv.friendlyName() && it.deviceType == DeviceType.ROKU }
        }
        assertEquals("SR0000STANDIN", device.serialNumber)
        assertTrue(tv.requests().containsAll(listOf("GET /", "GET /dial/dd.xml", "GET /query/device-info")))
        // The SDK's home discovery reads the same cache.
        val home = BelsarioContext.getInstance().homeDiscovery.devices.single { it.friendlyName == tv.friendlyName() }
        println("Discovered: $device; home discovery: $home")
    }
}
