/*
 * Checks that a config fetched through ConfigManager in proxy-host mode sets the SDK mode, using a
 * local CompanionServer. One app id gives ACTIVE and a typed "roku" screen device config. Another
 * gives an SDK_DISABLED failure and leaves the mode INACTIVE. Each fetch re-initializes the shared
 * singleton for its app id, then pumps the Robolectric main looper until a callback fills the
 * result.
 */
package tv.belsario.config.api

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.companion.CompanionServer
import tv.belsario.config.controller.IDUtils
import tv.belsario.utils.BelsarioError
import tv.belsario.utils.ICommandCallback

/** The companion SDK's config fetch through its proxy-host setting: the config decides whether the SDK runs. */
@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    @Test
    fun theFetchedConfigDecidesWhetherTheSdkIsActive() {
        val server = CompanionServer.start()
        try {
            // Set once for both fetches, because fetch() does not set it.
            IDUtils.setMyDeviceType("android")
            assertEquals(SDKMode.ACTIVE, fetch(server, "app-1").getOrThrow())
            // The screen devices the config lists become typed device configs.
            assertNotNull(ConfigManager.getInstance().getScreenDeviceConfig("roku"))

            // A config that turns the SDK off is a failed fetch, and the SDK stays inactive.
            val disabled = fetch(server, "standin-disabled-app").exceptionOrNull() as ErrorResult
            assertEquals("SDK_DISABLED", disabled.error.error)
            assertEquals(SDKMode.INACTIVE, ConfigManager.getInstance().sdkMode)
        } finally {
            // This runs in finally, so a failed assertion still stops the server.
            server.stop()
        }
    }

    /**
     * Result.failure takes only a Throwable, so this wrapper carries the callback's BelsarioError;
     * the test casts it back to read error.error.
     */
    private class ErrorResult(val error: BelsarioError) : Exception(error.message)

    private fun fetch(server: CompanionServer, appId: String): Result<SDKMode> {
        val manager = ConfigManager.getInstance()
        manager.initWithoutFetch(RuntimeEnvironment.getApplication(), appId, false, false, URLMode.PROXY_HOST, server.proxyHost())
        var result: Result<SDKMode>? = null
        manager.fetchConfigInfo(object : ICommandCallback<SDKMode> {
            override fun onSuccess(mode: SDKMode) { result = Result.success(mode) }
            override fun onFailure(error: BelsarioError) { result = Result.failure(ErrorResult(error)) }
        })
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        /**
         * Each round moves the main looper's clock 50 ms ahead to run posted callbacks, then
         * sleeps 20 ms of real time. The 30 s real-time deadline therefore allows at most about
         * 1,500 rounds.
         */
        while (result == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return result ?: throw AssertionError("no answer to the config fetch for $appId")
    }
}
