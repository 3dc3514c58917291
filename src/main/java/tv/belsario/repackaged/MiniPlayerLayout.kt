/*
 * Builds the compact cast player bar that shows the current video's thumbnail, two text lines,
 * progress and a play, pause or stop button. Construction inflates the layout, styles it from the
 * cast bar theme, starts the shared MiniPlayerViewModel listening to the session's video client
 * and renders the initial status. Later statuses arrive through the view model's LiveData and pass
 * through updateView and updateButtonState, which keep streamLive, dvrSupported and isPlaying in
 * step with the button icon. Clicks send play, pause or stop to the video client, and onStop
 * detaches the view model's listener.
 */
package tv.belsario.repackaged

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class MiniPlayerLayout (activity: Context, videoStatus: VideoStatus) : RelativeLayout (activity) {

    companion object {
        private const val LOG_TAG = "VZBSDK_MiniPlayerLayout"
    }

    private var activityContext: Context = activity
    private var videoStatus: VideoStatus = videoStatus
    private lateinit var rootLayout: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView
    private lateinit var playbackButton: ImageView
    private lateinit var progressBar: ProgressBar

    /**
     * Theme drawable shown while a thumbnail loads or after loading fails; it may be null if the
     * theme does not set it.
     */
    private var fallbackThumbnail: Drawable? = null
    /**
     * Raw attribute values, where -1 means the attribute was absent; applyAttributes and
     * toScaleType interpret them.
     */
    private var posterScaleType: Int = -1
    private var progressVerticalPosition: Int = 0
    private var progressHorizontalPosition: Int = 0

    private var streamLive: Boolean = false
    private var dvrSupported: Boolean = false
    private var lastImageUrl: String = ""

    private var lastPlayerState: Int = 0
    private var lastAdPlaying: Boolean = false

    private var isPlaying: Boolean = false

    /**
     * Resolved on first use and scoped to the activity, so every mini player in the same
     * FragmentActivity shares one view model; the context must be a FragmentActivity or the cast
     * fails.
     */
    private val viewModel: MiniPlayerViewModel by lazy {
        ViewModelProviders
                .of (activityContext as FragmentActivity).get(MiniPlayerViewModel::class.java)
    }

    init {
        initView()
    }

    /**
     * Puts a loaded bitmap into the target view, or reverts the view to the layout's fallback
     * thumbnail when loading fails.
     */
    class ThumbnailCallback (
        private val imageView: ImageView,
        private val layout: MiniPlayerLayout
    ) : ICommandCallback<Bitmap> {
        override fun onSuccess(result: Bitmap) {
            imageView.setImageBitmap(result)
        }

        override fun onFailure(error: BelsarioError) {
            imageView.setImageDrawable(layout.fallbackThumbnail)
            Logger.w(LOG_TAG, "image load failed")
        }
    }

    private fun updatePlaybackButton(playerState: Int, adPlaying: Boolean) {
        // The button is disabled while an ad is playing
        Logger.d(LOG_TAG, "setPlaybackButtonState")
        playbackButton.isEnabled = !adPlaying
        isPlaying = 2 == playerState
        updatePlayIcon()
    }

    private fun loadImage(url: String, view: ImageView) {
        Logger.d(LOG_TAG, "loadImageURL with url = $url")
        if (!TextUtils.isEmpty(url)) {
            UiUtils.loadImage(url, ThumbnailCallback(view, this))
        }
    }

    /**
     * Flips isPlaying before any status confirms the change, so the icon updates at once; the next
     * status with a different state or ad flag resets it through updateButtonState.
     */
    private fun togglePlayback(client: VideoClient) {
        if (isPlaying) {
            client.pause()
        } else {
            client.play()
        }
        isPlaying = !isPlaying
        updatePlayIcon()
    }

    private fun updateView(status: VideoStatus) {
        Logger.d(LOG_TAG, "updateView")
        val imageUrl = viewModel.getImageUrl(status)
        // A non-empty URL equal to the last one leaves the current image in place, while an empty
        // URL always resets the view to the fallback.
        if (!imageUrl.isEmpty() && imageUrl == lastImageUrl) {
            // do nothing
        } else {
            thumbnailView.setImageDrawable(fallbackThumbnail)
            thumbnailView.scaleType = viewModel.toScaleType(posterScaleType)

            if (!TextUtils.isEmpty(imageUrl)) {
                loadImage(imageUrl, thumbnailView)
                lastImageUrl = imageUrl
            }
        }

        // getSubtitle yields the video title, or the casting-to message when the title is empty,
        // so it fills the title label; getTitle supplies the second line.
        titleLabelView.text = viewModel.getSubtitle(activityContext)
        subtitleLabelView.text = viewModel.getTitle(activityContext)
        // For a live stream without DVR both values are 1, so the bar shows as full.
        progressBar.max = viewModel.getDuration(status)
        progressBar.progress = viewModel.getPosition(status)
    }

    private fun updateButtonState(playerState: Int, adPlaying: Boolean) {
        Logger.d(LOG_TAG, "updateButtonState adPlaying = $adPlaying playerState = $playerState")
        // Both trackers start at 0 and false, so a first call with state 0 and no ad returns here
        // and leaves the button as inflated.
        if (lastPlayerState == playerState && lastAdPlaying == adPlaying) {
            return
        }
        // Only states 2 and 3 keep the button usable; every other state disables it and clears
        // isPlaying.
        if (playerState != 2 && playerState != 3) {
            playbackButton.isEnabled = false
            isPlaying = false
            updatePlayIcon()
        } else {
            updatePlaybackButton(playerState, adPlaying)
        }
        lastAdPlaying = adPlaying
        lastPlayerState = playerState
    }

    /**
     * Live streams without DVR follow the configured live action. An action reaches stop() only
     * when it equals "stop", and reaches the toggle only when it equals "playpause" and play/pause
     * is not disabled for live; any other value does nothing. Other streams always toggle, and
     * nothing happens without a video client.
     */
    private fun createPlaybackClickListener() : View.OnClickListener {
        Logger.d(LOG_TAG, "createPlaybackButtonClickListener")
        return View.OnClickListener { view: View ->
            val config = ConfigFacade.getInstance()
            val client = viewModel.getVideoClient()
            if (client != null) {
                if (streamLive && !dvrSupported) {
                    val action = config.getCastBarPlayActionButtonTypeForLive()
                    val hashCode = action.hashCode()
                    if (hashCode != -1862370494) {
                        if (hashCode == 3540994 && action == "stop") {
                            client.stop()
                            return@OnClickListener
                        }
                        return@OnClickListener
                    } else if (action == "playpause") {
                        if (config.isPlayPauseDisabledForLive()) {
                            return@OnClickListener
                        }
                    } else {
                        return@OnClickListener
                    }
                }
                togglePlayback(client)
            }
        }

    }

    /**
     * Order matters here. The views must be inflated and bound before applyAttributes styles them,
     * and the view model is initialised before it is observed. streamLive and dvrSupported are set
     * before the first render because updatePlayIcon reads them.
     */
    private fun initView() {
        Logger.d(LOG_TAG, "init")
        LayoutInflater.from(activityContext).inflate(R.layout.vzb_mini_player, this)
        rootLayout = findViewById<RelativeLayout>(R.id.mini_player_root)!!
        thumbnailView = findViewById<ImageView>(R.id.thumbnail_view)!!
        lastImageUrl = ""
        titleLabelView = findViewById<TextView>(R.id.title_view)!!
        subtitleLabelView = findViewById<TextView>(R.id.subtitle_view)!!
        playbackButton = findViewById<ImageView>(R.id.button)!!
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)!!
        applyAttributes()
        viewModel.init()
        observeViewModel()
        streamLive = videoStatus.isStreamLive()
        dvrSupported = videoStatus.isDVRSupported()
        updateView(videoStatus)
        updateButtonState(videoStatus.getPlayerState(), videoStatus.isAdPlaying())
        playbackButton.setOnClickListener (
                createPlaybackClickListener()
        )
    }

    private fun observeViewModel() {
        // The context must also be a LifecycleOwner; the view model publishes only statuses whose
        // player state is not 0.
        viewModel.getStatusLiveData().observe (getContext() as LifecycleOwner) {
            status ->
                streamLive = status.isStreamLive()
                dvrSupported = status.isDVRSupported()
                updateView(status)
                updateButtonState(status.getPlayerState(), status.isAdPlaying())
        }
    }

    /**
     * Live streams without DVR show the stop icon when the configured live action is "stop",
     * whatever isPlaying holds.
     */
    private fun updatePlayIcon() {
        playbackButton.setImageResource(
                if (streamLive && !dvrSupported &&
                        ConfigFacade.getInstance().getCastBarPlayActionButtonTypeForLive() == "stop"
                )  R.drawable.cast_ic_mini_controller_stop
                else
                    if (isPlaying) R.drawable.cast_ic_mini_controller_pause
                    else R.drawable.cast_ic_mini_controller_play
        )
    }

    /**
     * Reads the default cast bar style with no attribute set. A vertical position of 1 pins the
     * progress bar to the bottom, and anything else pins it to the top. A horizontal position of 1
     * aligns it with the details container's left edge, and anything else aligns it with the
     * parent's left edge.
     */
    fun applyAttributes() {
        Logger.d(LOG_TAG, "applyAttributeSet")
        val context = activityContext
        val array = context.obtainStyledAttributes(null, R.styleable.VZBCastBar, 0, R.style.Widget_Belsario_Futura_BelsarioCastBar)
        fallbackThumbnail = array.getDrawable(R.styleable.VZBCastBar_vzb_castBarPlayingThumbnailFallback)
        val titleStyleId = array.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingTitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(titleLabelView, titleStyleId)
        val subtitleStyleId = array.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingSubtitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(subtitleLabelView, subtitleStyleId)

        posterScaleType = array.getInt(R.styleable.VZBCastBar_vzb_castBarPosterImageScaleType, -1)
        progressVerticalPosition = array.getInt(R.styleable.VZBCastBar_vzb_castBarProgressBarVerticalPosition, -1)
        progressHorizontalPosition = array.getInt (R.styleable.VZBCastBar_vzb_castBarProgressBarHorizontalPosition, -1)

        // Tweak the placements a little bit
        val params = progressBar.layoutParams as RelativeLayout.LayoutParams
        params.addRule ( if (progressVerticalPosition == 1) ALIGN_PARENT_BOTTOM else ALIGN_PARENT_TOP, -1)
        if (progressHorizontalPosition == 1) {
            params.addRule (ALIGN_LEFT, R.id.mini_player_details_container)
        } else {
            params.addRule (ALIGN_PARENT_LEFT, -1)
        }
        progressBar.layoutParams = params

        array.recycle()
    }

    fun onStart() {
        Logger.d(LOG_TAG, "onStart")
    }

    fun onStop() {
        Logger.d(LOG_TAG, "onStop")
        // Detaches the status listener; onStart does not reattach it, because listening starts
        // only in viewModel.init during construction.
        viewModel.stop()
    }


}
