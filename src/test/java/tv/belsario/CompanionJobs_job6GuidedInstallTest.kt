package tv.belsario

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrivan.presentation.AppHarness.waitFor
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 6 of the companion SDK: the TV lacks the app; the cast icon leads to the guided install (see [CompanionJobs]). */
class CompanionJobs_job6GuidedInstallTest : CompanionJobs() {

    @Test
    fun guidedInstallFromTheRemoteButton() = withTv {
        tv.removeApp("standin-roku-app")
        org.robolectric.shadows.ShadowLog.stream = System.out; _root_ide_package_.tv.belsario.utils.Logger.setLogLevel(_root_ide_package_.tv.belsario.utils.Logger.TYPE.VERBOSE)
        waitFor("the TV in the device cache") { _root_ide_package_.tv.belsario.repackaged.DeviceManager.getInstance().devices.firstOrNull { it.deviceType != null } }
        val button = waitFor("the remote button") { rootViews().firstNotNullOfOrNull { find(it) { v -> v is tv.belsario.api.RemoteButton && v.isShown } } }
        button.performClick()
        val remote = openStartedActivity("tv.belsario.api.RemoteActivity")
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val list = rootViews().firstNotNullOf { find(it) { v -> v is android.widget.ListView && v.isShown } } as android.widget.ListView
        list.performItemClick(list.getChildAt(0), 0, 0)
        repeat(50) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        println("JOB6 window2: ${windowText()} TV ${tv.requests()}")
        rootViews().forEach { dump(it, "") }
    }

    private fun dump(v: View, ind: String) {
        println("JOB6 " + ind + v.javaClass.simpleName + " " + (v as? TextView)?.text + " shown=" + v.isShown + " click=" + v.isClickable + " id=" + (if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""))
        if (v is ViewGroup) (0 until v.childCount).forEach { dump(v.getChildAt(it), "$ind  ") }
    }
}
