package tv.belsario.repackaged

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.belsario.sync.message.VideoStatusMessage

/** The player card's presenter as the TV's status messages reach it. */
@RunWith(RobolectricTestRunner::class)
class VideoStatusPresenterTest {

    /** A shown player card that keeps what it is told to seek to. */
    class SeekingCard : Fragment(), VideoPlaybackContract.PlaybackPresenter {
        val seeks = mutableListOf<Pair<Long, Long>>()
        override fun onSeekTo(duration: Long, position: Long) { seeks += duration to position }
        override fun setController(controller: VideoPlaybackContract.PlaybackView?) {}
        override fun onError(error: String?) {}
        override fun onVideoStatus(statusMessage: VideoStatusMessage?) {}
        override fun updateUIForVideo() {}
        override fun onBuffering() {}
        override fun onSeek(duration: Long, position: Long) {}
        override fun onClosed() {}
    }

    /** The TV plays at 1:00 of a 45:00 video: the card gets the duration, then the position. */
    @Test
    fun playingStatusSeeksTheCardToThePosition() {
        val card = SeekingCard()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(card, "player").commitNow()
        val presenter = VideoStatusPresenter(null)
        presenter.card = card
        presenter.onReceive(VideoStatusMessage().apply {
            videoStatus = "PLAYING"
            videoDuration = 2_700_000
            videoPosition = 60_000
        })
        assertEquals(listOf(2_700_000L to 60_000L), card.seeks)
    }
}
