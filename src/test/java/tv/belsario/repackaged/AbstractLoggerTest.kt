package tv.belsario.repackaged

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The SDK logger's marker calls: a call with a marker is written at its own level, as one without. */
@RunWith(RobolectricTestRunner::class)
class AbstractLoggerTest {

    @Test
    fun callsWithMarkerAreLoggedAtTheirLevel() {
        val marker = MarkerRegistry().getMarker("PAIRING")
        LoggerRegistry.DEFAULT_LOGGER.error(marker, "pairing failed")
        LoggerRegistry.DEFAULT_LOGGER.info(marker, "paired with {}", "TV")
        LoggerRegistry.DEFAULT_LOGGER.warn(marker, "pairing slow: {} s", 9)
        val logs = ShadowLog.getLogsForTag("VZB_Belsario").map { it.type to it.msg }
        assertEquals(listOf(Log.ERROR to "pairing failed", Log.INFO to "paired with TV", Log.WARN to "pairing slow: 9 s"), logs)
    }
}
