package tv.belsario.repackaged

import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.belsario.R

/** The card that asks whether to replace the video on the TV with the requested one. */
@RunWith(RobolectricTestRunner::class)
class SwitchVideoFragmentTest {

    /** Cancel keeps the current video (onSkip); Switch stops it for the requested one (onInstall). */
    @Test
    fun cancelSkipsAndSwitchInstalls() {
        val calls = mutableListOf<String>()
        val card = SwitchVideoFragment()
        card.setController(object : PlayerCardContract.Listener {
            override fun onInstall() { calls += "onInstall" }
            override fun onSkip() { calls += "onSkip" }
            override fun cardWasDismissed(f: Fragment) {}
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        card.requireView().requireViewById<Button>(R.id.vzb_switchVideo_cancelButton).performClick()
        card.requireView().requireViewById<Button>(R.id.vzb_switchVideo_confirmSwitchButton).performClick()
        assertEquals(listOf("onSkip", "onInstall"), calls)
    }
}
