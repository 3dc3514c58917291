/*
 * Holds the mini player's link to the session and turns video status and current-video data into
 * display values. init fetches the current session's video client and registers this model as its
 * status listener. Statuses with a non-zero player state are then published through statusLiveData
 * for the layout to observe, and stop removes the listener. The text helpers fall back to a
 * casting-to message that names the screen when the title or subtitle is empty.
 */
package tv.belsario.repackaged

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.belsario.R
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

class MiniPlayerViewModel : ViewModel (), VideoClient.VideoStatusListener {

    private val LOG_TAG = "VZBSDK_MiniPlayerViewModel"

    private var sessionManager: BelsarioSessionManager? = null
    private var videoClient: VideoClient? = null
    private val statusData = MutableLiveData<VideoStatus> ()
    private val statusLiveData: LiveData<VideoStatus> = statusData

    private fun startListening() {
        Logger.d(LOG_TAG, "VideoStatusListener Added")
        videoClient?.addVideoStatusListener(this)
    }

    /**
     * Live streams without DVR report 1, and getPosition does the same, so the progress bar reads
     * 1 of 1; otherwise the duration is truncated to Int.
     */
    fun getDuration(videoStatus: VideoStatus): Int {
        return if (videoStatus.isStreamLive() && !videoStatus.isDVRSupported()) 1
            else videoStatus.getStreamDuration().toInt()
    }

/*
 * Maps the poster image scale type attribute value to an ImageView.ScaleType.
 */
    fun toScaleType(i: Int): ImageView.ScaleType {
        if (i == 0) {
            return ImageView.ScaleType.CENTER
        }
        if (i == 1) {
            return ImageView.ScaleType.CENTER_CROP
        }
        // Any value other than 0, 1 or 2, including the -1 attribute default, falls back to
        // FIT_CENTER.
        if (i != 2) {
            return ImageView.ScaleType.FIT_CENTER
        }
        return ImageView.ScaleType.CENTER_INSIDE
    }

    /**
     * Falls back to "TV" when there is no session, screen, screen info or friendly name.
     */
    fun getCastingToMessage (context: Context): String {
        Logger.d(LOG_TAG, "getCastingToMessage")
        return context.getResources().getString(
                tv.belsario.R.string.belsario_casting_to,
                sessionManager?.getCurrentSession()?.getBelsarioScreen()?.getScreenInfo()?.getFriendlyName()
                        ?:"TV"
        )
    }

    fun setVideoClient (client: VideoClient?) { videoClient = client }
    fun getPosition (videoStatus: VideoStatus): Int {
        return if (videoStatus.isStreamLive() && !videoStatus.isDVRSupported()) 1
        else videoStatus.getStreamPosition().toInt()
    }

    /**
     * An empty title returns "" at once. Otherwise the subtitle is returned, the casting-to
     * message replaces it when it is empty, and the result is null without a current video. For
     * title "News" and subtitle "", the result is the casting-to message.
     */
    fun getTitle (context: Context) : String? {
        val currentVideo = CurrentVideoModel.getInstance().getCurrentVideo()
        val titleLength = currentVideo?.getTitle()?.length
        if (titleLength != null) {
            if (titleLength == 0) return ""
        }
        val subtitleLength = currentVideo?.getSubtitle()?.length
        if (subtitleLength == null) {
            if (currentVideo != null) {
                return currentVideo.getSubtitle()
            }
            return null
        }
        if (subtitleLength == 0) return getCastingToMessage(context)
        if (currentVideo != null) return currentVideo.getSubtitle()
        return null
    }

    fun getVideoClient () = videoClient
    fun getStatusLiveData () = statusLiveData

    override fun onVideoStatusUpdated(videoStatus: VideoStatus) {
        Logger.d(LOG_TAG, "onVideoStatusUpdated")
        // Statuses with player state 0 are dropped, and setValue must be called on the main
        // thread.
        if (videoStatus.getPlayerState() != 0)
            statusData.setValue(videoStatus)
    }

    /**
     * Returns the title, the casting-to message when the title is empty, or null without a current
     * video.
     */
    fun getSubtitle(context: Context): String? {
        val currentVideo = CurrentVideoModel.getInstance().getCurrentVideo()
        val length = currentVideo?.getTitle()?.length
        if (length != null) {
            if (length == 0) return getCastingToMessage(context)
        }
        return currentVideo?.getTitle()
    }

    /**
     * The current video's image URL wins; the status URL is used when there is no current video or
     * its URL is null.
     */
    fun getImageUrl(videoStatus: VideoStatus): String {

        var currentVideo = CurrentVideoModel.getInstance().getCurrentVideo()
        if (currentVideo != null) {
            return currentVideo.getImageUrl() ?: videoStatus.getImageUrl()
        }
        return videoStatus.getImageUrl()
    }

    fun init() {
        Logger.d(LOG_TAG, "init")
        sessionManager = BelsarioContext.getInstance().getSessionManager()
        videoClient = sessionManager?.getCurrentSession()?.getVideoClient()
        startListening()
    }

    fun stop() = removeListener()

    fun removeListener() {
        Logger.d(LOG_TAG, "VideoStatusListener Removed")
        videoClient?.removeVideoStatusListener(this)
    }

}
