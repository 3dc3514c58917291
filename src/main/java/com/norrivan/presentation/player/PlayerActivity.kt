/*
 * Runs video playback for an abstract full-screen player activity whose subclasses supply the view
 * model, the content, the preferred audio track, the start position and the media source factory.
 * Each onStart builds a fresh ExoPlayer that reuses the shared load control, bandwidth meter and
 * event listener. Each onStop releases it and keeps the position, item index and play-when-ready
 * flag so the next onStart can seek back to them. View-model state is collected only while the
 * activity is started, and internal entry points such as startPlayback, setUpTracks, changeTracks
 * and the show*Dialog methods feed media, tracks and Compose dialogs into the player.
 * Picture-in-picture adds a broadcast receiver, a single play/pause remote action and audio-focus
 * handling, while Bitmovin, Datadog RUM and Braze record analytics around the playback lifecycle.
 */
package com.norrivan.presentation.player

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Rational
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.bitmovin.analytics.api.AnalyticsConfig
import com.bitmovin.analytics.api.CustomData
import com.bitmovin.analytics.api.DefaultMetadata
import com.bitmovin.analytics.api.SourceMetadata
import com.bitmovin.analytics.media3.exoplayer.api.IMedia3ExoPlayerCollector
import com.braze.Braze
import com.datadog.android.rum.GlobalRumMonitor
import com.norrivan.domain.extractData
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.PlayerEventListener
import com.norrivan.presentation.R
import com.norrivan.presentation.components.StreamSelectionDialog
import com.norrivan.presentation.components.TrackSelectionDialog
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.databinding.ActivityPlayerBinding
import com.norrivan.presentation.noInternet.NoNetworkDialog
import com.norrivan.presentation.parts.dialog.NoticeDialogListener
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.player.PlayerContract
import com.norrivan.presentationcommon.player.PlayerContract.PlayerTuple

import org.koin.android.ext.android.inject

import java.util.ArrayList

import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * Subclasses must provide viewModel, playContent, audioTrack, position and
 * createMediaSourceFactory; they may override handleBackPressed and shouldShowNetworkDialog.
 */
abstract class PlayerActivity : SecuredScreenActivity(), NoticeDialogListener {

    /**
     * Receives Bitmovin warnings and is also handed to PlayerEventListener.
     */
    @Suppress("PropertyName")
    private val datadogLogger: DatadogLogger by inject()

    /**
     * Only used to fill the user and session fields of the Bitmovin default metadata.
     */
    private val getSession: GetSession by inject()

    internal abstract val viewModel: PlayerContract.ViewModel

    /**
     * Assigned in setBinding during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityPlayerBinding
        protected set

    @Suppress("Detekt.LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds the saved position from the subclass before any player exists, so the seekTo in
        // the first initializePlayer starts there; releasePlayer overwrites it later.
        playbackPosition = position

        // The binding must be set first, because the toolbar, the listeners and findViewById all
        // need the inflated content view.
        setBinding()
        setToolbar()
        listenToExpandToggle()
        listenToUiVisibilityChanged()
        startCollectingStates()
        if (supportsPIPMode() && isInPictureInPictureMode) {
            setAudioFocus()
            viewModel.toggleMultiTrackSelectionDialogVisibility()
        }
        // Asks the view model to prepare playback; the media itself reaches the player later
        // through startPlayback.
        viewModel.preparePlayback()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after content inflation. The fast-forward, rewind and play/pause buttons use !!, so
        // the layout must contain them, while the multi-track and stream buttons are optional.
        setOnClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // Builds a fresh player on every start, paired with the release in onStop.
        initializePlayer()
        binding.videoView.onResume()
    }

    override fun onResume() {
        super.onResume()
        // Repeated on every resume because the system bars can come back while the activity is
        // paused.
        hideSystemUi()
        // The RUM view opened here is closed in onDestroy.
        GlobalRumMonitor.get().startView(TrackView.PLAYER.value, TrackView.PLAYER.value)
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused only when the market string resource equals "auto"; otherwise the
        // player keeps running through onPause, which also fires when entering picture-in-picture.
        if (getString(R.string.market) == "auto") {
            player?.pause()
        }
    }

    override fun onStop() {
        super.onStop()
        binding.videoView.onPause()
        // The player is released on stop, after its position has been saved, so that onStart can
        // resume from the same point.
        releasePlayer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only API levels above 28 read the cutout. The back button is shifted by the left safe
        // inset divided by density, plus 30: an inset of 88 with density 2.75 gives 32 + 30 = 62.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            window.decorView.rootWindowInsets.displayCutout?.run {
                val scale = resources.displayMetrics.density
                val offset = 30.0f
                val insets = safeInsetLeft / scale
                findViewById<ImageButton>(R.id.player_back_button)!!.translationX =
                    insets + offset
            }
        }
    }

    /**
     * Any notice-dialog action closes the player, whatever the id or context passed.
     */
    override fun onAction(id: String, continuationContext: String) {
        finish()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        // Leaves zoom mode and the raised subtitle padding before the window changes size, in both
        // directions.
        if (videoExpanded) {
            shrinkVideoView()
        }
        viewModel.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (isInPictureInPictureMode) {
            setAudioFocus()
            // One receiver serves both the system broadcasts and the remote-action broadcasts.
            // System intents carry no control_type extra, so the default of 0 matches neither
            // control branch.
            broadcastReceiver = object : BroadcastReceiver() {
                @SuppressLint("SwitchIntDef")
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent == null) return
                    when (intent.action) {
                        Intent.ACTION_USER_PRESENT -> {
                            playPIP()
                        }

                        Intent.ACTION_SCREEN_OFF -> {
                            pausePIP()
                        }
                    }

                    when (intent.getIntExtra(EXTRA_CONTROL_TYPE, 0)) {
                        CONTROL_TYPE_PLAY -> {
                            playPIP()
                        }

                        CONTROL_TYPE_PAUSE -> {
                            pausePIP()
                        }
                    }
                }
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction(ACTION_MEDIA_CONTROL)
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            // The receiver is registered only while in picture-in-picture and is unregistered on
            // the way out; the filter is passed as a copy.
            registerReceiver(
                broadcastReceiver,
                IntentFilter(intentFilter),
                RECEIVER_EXPORTED
            )
            // Starts with a pause action, because entering picture-in-picture requires the player
            // to be playing.
            updatePictureInPictureActions(
                com.norrivan.presentationcommon.R.drawable.ic_pause,
                REQUEST_PAUSE,
                CONTROL_TYPE_PAUSE
            )
        } else {
            // Leaving picture-in-picture drops the receiver and brings back the controller that
            // updatePictureInPictureActions hid.
            unregisterReceiver(broadcastReceiver)
            broadcastReceiver = null
            binding.videoView.showController()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onUserLeaveHint() {
        // The aspect ratio comes from the decor view: a 1920 by 1080 window gives 1.78, which is
        // inside the range, so the activity enters picture-in-picture with that ratio.
        if (supportsPIPMode() && isPictureInPictureAspectRatioInRange()) {
            pictureInPictureParamsBuilder = PictureInPictureParams.Builder()
            pictureInPictureParamsBuilder?.setAspectRatio(
                Rational(
                    window.decorView.width,
                    window.decorView.height
                )
            )
            pictureInPictureParamsBuilder?.build()
            val pictureInPictureParams = pictureInPictureParamsBuilder?.build()
            pictureInPictureParams?.let { enterPictureInPictureMode(it) }
        }
    }

    override fun onDestroy() {
        GlobalRumMonitor.get().stopView(TrackView.PLAYER.value)
        // The Braze event is logged once, at destroy, based on the last playContentType set.
        logBrazeEvent()
        super.onDestroy()
    }

    private fun togglePlay() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            } else {
                it.play()
            }
        }
    }

    /**
     * These three values survive across player instances: releasePlayer writes them and
     * initializePlayer reads them. Because releasePlayer sets playWhenReady to false, a player
     * rebuilt after stop does not start on its own.
     */
    internal var playbackPosition: Long = 0
    private var currentWindow = 0
    private var playWhenReady = true
    internal var player: ExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    private var videoExpanded = false

    /**
     * Non-null only while the activity is in picture-in-picture.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Created in onUserLeaveHint and reused by updatePictureInPictureActions; while it is null,
     * action updates are not applied.
     */
    private var pictureInPictureParamsBuilder: PictureInPictureParams.Builder? = null
    /**
     * Lazily created and shared by every player instance, so bandwidth estimates carry over when
     * the player is rebuilt.
     */
    private val bandwidthMeter: DefaultBandwidthMeter by lazy {
        DefaultBandwidthMeter.Builder(applicationContext).build()
    }

    /**
     * Built on first use in initializePlayer, and it needs the play/pause status button to exist.
     * The same instance is added to and removed from each player.
     */
    private val playerEventListener: PlayerEventListener by lazy {
        PlayerEventListener(
            viewModel,
            datadogLogger,
            this,
            findViewById(R.id.exo_playback_status_image_button)!!
        )
    }
    /**
     * One load control is reused for every player built by this activity.
     */
    private val loadControl: LoadControl by lazy {
        DefaultLoadControl()
    }
    /**
     * Both track lists are cleared by startPlayback and refilled by setUpTracks from the track
     * selector.
     */
    var audioPlayerTracks = emptyList<PlayerTrack>()
    var subtitlePlayerTracks = emptyList<PlayerTrack>()
    /**
     * An empty PlayerTrack means no audio track has been chosen yet; setUpTracks treats blank
     * label and language as unset.
     */
    private var selectedAudioTrack: PlayerTrack = PlayerTrack()
    internal var isSubtitlesEnabled: Boolean = false
    internal var lastTitlePlayed: String? = null
    protected abstract val playContent: PlayContent
    protected abstract val audioTrack: PlayerTrack
    protected abstract val position: Long
    internal var playContentType: PlayContentType? = null
    private var monitorPositionUpdatesJob: Job? = null
    private var bitmovinJob: Job? = null
    private var analyticsCollector: IMedia3ExoPlayerCollector? = null
    private val bitmovinAnalyticsConfig: AnalyticsConfig by lazy {
        AnalyticsConfig(licenseKey = getString(R.string.bitmovin_license))
    }
    /**
     * Filled from the content in startPlayback and offered in the stream selection dialog.
     */
    private var availableStreams: List<EpixStream> = emptyList()
    /**
     * Passed to the stream dialog as its exception list.
     */
    internal var streamIdsWithDrmException: List<String> = emptyList()

    /**
     * Builds the media source for the chosen stream; startPlayback calls it once per playback
     * start.
     */
    protected abstract fun createMediaSourceFactory(epixStream: EpixStream): MediaSourceFactory

    private fun startCollectingStates() {
        lifecycleScope.launch {
            // Collection restarts each time the activity reaches STARTED and is cancelled when it
            // stops.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectStatesOnStart(this@PlayerActivity)
            }
        }
    }

    open fun handleBackPressed() {
        finish()
    }

    internal fun setBitmovinAnalyticsConfig(
        playlistId: String,
        title: String,
        isLive: Boolean,
        streamId: String
    ) {
        // Work runs on a new IO scope that is not tied to the lifecycle. The collector is created
        // and its metadata is filled, with the app version taken from the package info. The player
        // is then attached on its own looper, because ExoPlayer must be accessed from its
        // application thread. If no player exists at that moment, nothing is attached. Failures go
        // to onBitmovinError.
        runCoroutine(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                analyticsCollector = IMedia3ExoPlayerCollector.create(
                    context = applicationContext,
                    config = bitmovinAnalyticsConfig
                )
                val session = getSession(Unit).extractData<DeviceSession>()
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val appVersion = packageInfo.versionName ?: ""
                analyticsCollector?.sourceMetadata =
                    SourceMetadata(
                        title = title,
                        videoId = playlistId,
                        isLive = isLive,
                        customData = CustomData(
                            customData3 = streamId
                        )
                    )
                analyticsCollector?.defaultMetadata =
                    DefaultMetadata(
                        customUserId = session.bitmovinUserId,
                        customData = CustomData(
                            customData1 = session.guid,
                            customData2 = appVersion
                        )
                    )
                player?.let {
                    Handler(it.applicationLooper).post {
                        analyticsCollector?.attachPlayer(it)
                    }
                }
            },
            onError = ::onBitmovinError
        )
    }

    private fun setOnClickListeners() {
        findViewById<ImageButton>(R.id.exo_ff_button)!!.setOnClickListener {
            fastForwardContent()
        }
        findViewById<ImageButton>(R.id.exo_rw_button)!!.setOnClickListener {
            rewindContent()
        }
        findViewById<ImageButton>(R.id.multi_track_button)?.setOnClickListener {
            viewModel.toggleMultiTrackSelectionDialogVisibility()
        }
        findViewById<TextView>(R.id.stream_selection_button)?.setOnClickListener {
            viewModel.toggleStreamSelectionDialogVisibility()
        }
        findViewById<ImageButton>(R.id.exo_playback_status_image_button)!!.setOnClickListener {
            togglePlay()
        }
    }

    private fun setBinding() {
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        binding.apply {
            setContentView(root)
            // Exposes the view model and lifecycle to the layout's data-binding expressions.
            viewModel = this@PlayerActivity.viewModel
            lifecycleOwner = this@PlayerActivity
        }
    }

    private fun setToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
    }

    /**
     * Clearing the track lists makes setUpTracks rebuild them for the new source. With
     * resetPosition true, the player starts the new source at its default position; with false, it
     * keeps the current position, which stream switching relies on. The position loop starts only
     * if it is not already running.
     */
    internal fun startPlayback(playerTuple: PlayerTuple, resetPosition: Boolean) {
        audioPlayerTracks = emptyList()
        subtitlePlayerTracks = emptyList()
        availableStreams = playerTuple.playContent.streams
        player?.setMediaSource(
            createMediaSourceFactory(playerTuple.epixStream).create(
                playerTuple.playContent
            ),
            resetPosition
        )
        player?.prepare()
        monitorPositionUpdates()
    }

    private fun initializePlayer() {
        // The selector is kept so track methods can reach it. It becomes null on release, so
        // setUpTracks and changeTracks do nothing while no player exists.
        val selector = DefaultTrackSelector(
            applicationContext,
            Parameters.DEFAULT,
            AdaptiveTrackSelection.Factory()
        )
        trackSelector = selector
        player = ExoPlayer.Builder(this)
            .setTrackSelector(selector)
            .setRenderersFactory(CustomRenderersFactory(this))
            .setLoadControl(loadControl)
            .setUsePlatformDiagnostics(false)
            .setBandwidthMeter(bandwidthMeter)
            .build()
        binding.videoView.player = player
        // Analytics collection is wired before the listener is added and before the saved state is
        // restored.
        setBitmovin()
        player?.addListener(playerEventListener)
        player?.playWhenReady = playWhenReady
        // Restores the item index and position saved by releasePlayer, or the subclass position on
        // the first start.
        player?.seekTo(currentWindow, playbackPosition)
    }

    private fun setBitmovin() {
        // Only one collection exists per player instance. collectLatest cancels any unfinished
        // handleBitmovinTuple when a newer value arrives.
        bitmovinJob?.cancel()
        bitmovinJob = lifecycleScope.launch {
            viewModel.bitmovinVideoArguments.collectLatest { videoState ->
                handleBitmovinTuple(videoState)
            }
        }
    }

    private fun releasePlayer() {
        // Position and item index are read before stop and release, because they cannot be read
        // afterwards. The analytics collector is detached only when a player existed.
        player?.run {
            playWhenReady = false
            playbackPosition = currentPosition
            currentWindow = currentMediaItemIndex
            this@PlayerActivity.playWhenReady = false
            removeListener(playerEventListener)
            stop()
            release()
            player = null
            this@PlayerActivity.trackSelector = null
            this@PlayerActivity.analyticsCollector?.detachPlayer()
        }
    }

    private fun hideSystemUi() {
        // Draws edge to edge and hides the system bars; a swipe shows them briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, binding.videoView).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun listenToUiVisibilityChanged() {
        // Mirrors the controller visibility onto the title, subtitle, back and fullscreen views,
        // and onto the stream button and stream id when QA is enabled.
        binding.videoView.setControllerVisibilityListener(
            PlayerView.ControllerVisibilityListener { visibility ->
                binding.videoTitle.visibility = visibility
                if (viewModel.isQaEnabled) {
                    binding.root.findViewById<TextView>(R.id.stream_selection_button)!!.visibility = visibility
                    binding.videoStreamId.visibility = visibility
                }
                binding.videoSubTitle.visibility = visibility
                binding.playerBackButton.visibility = visibility
                binding.exoFullscreen.visibility = visibility
            }
        )
    }

    private fun listenToExpandToggle() {
        findViewById<ImageButton>(R.id.exo_fullscreen)?.let { expandButton ->
            expandButton.setOnClickListener {
                resizeVideo()
            }
        }
    }

    @Suppress("UnstableCollections")
    private fun monitorPositionUpdates() {
        // Guards against a second loop. The job lives in lifecycleScope, so it keeps reporting
        // once per second until destroy, and reports 0 while the player is released between onStop
        // and onStart.
        if (monitorPositionUpdatesJob?.isActive == true) return
        monitorPositionUpdatesJob = runCoroutineJob(
            scope = lifecycleScope,
            block = {
                delay(PLAYER_UPDATE_INTERVAL)
                while (true) {
                    viewModel.onPlayerPositionUpdate(player?.currentPosition ?: 0)
                    delay(PLAYER_UPDATE_INTERVAL)
                }
            },
            onError = { }
        )
    }

    internal fun showTrackSelectionDialog(shouldShowDialog: Boolean) {
        // Each call replaces the composition; passing false renders nothing, which removes the
        // dialog.
        binding.composeTrackSelection.setContent {
            if (shouldShowDialog) {
                EpixTheme {
                    TrackSelectionDialog(
                        audioTrackNames = audioPlayerTracks.toImmutableList(),
                        subtitleTrackNames = subtitlePlayerTracks.toImmutableList(),
                        changeTracks = ::changeTracks,
                        onPopupClosed = viewModel::toggleMultiTrackSelectionDialogVisibility,
                        isSubtitlesEnabled = isSubtitlesEnabled,
                        selectedAudioTrack = selectedAudioTrack
                    )
                }
            }
        }
    }

    internal fun showStreamSelectionDialog(shouldShowDialog: Boolean) {
        binding.composeStreamSelection.setContent {
            if (shouldShowDialog) {
                EpixTheme {
                    StreamSelectionDialog(
                        availableStreams = availableStreams.toImmutableList(),
                        streamUrlExceptionList = streamIdsWithDrmException.toImmutableList(),
                        selectedStreamUrl = viewModel.streamUrl.collectAsStateWithLifecycle().value.orEmpty(),
                        onDialogClosed = viewModel::toggleStreamSelectionDialogVisibility,
                        selectStream = {
                            viewModel.preparePlayback(
                                stream = it,
                                shouldResetPosition = false
                            )
                            viewModel.toggleStreamSelectionDialogVisibility()
                        }
                    )
                }
            }
        }
    }

    internal fun showNetworkDialog(networkStatus: NetworkStatus) {
        binding.composeNetworkDialog.setContent {
            EpixTheme {
                // The dialog shows only when the subclass allows it, the network is unavailable,
                // and the user has not dismissed it. The dismissal flag is Compose state and is
                // never reset in this class, so one dismissal hides the dialog for the life of the
                // activity.
                if (shouldShowNetworkDialog() && networkStatus == NetworkStatus.UNAVAILABLE && !dismissedNetworkDialog) {
                    NoNetworkDialog(onDismiss = { dismissedNetworkDialog = true })
                }
            }
        }
    }

    /**
     * Subclasses can override this to turn off the no-network dialog.
     */
    protected open fun shouldShowNetworkDialog(): Boolean {
        return true
    }

    @Suppress("MagicNumber")
    private fun expandVideoView() {
        findViewById<ImageButton>(R.id.exo_fullscreen)!!.setColorFilter(
            ContextCompat.getColor(this, com.norrivan.presentationcommon.R.color.accent1b),
            PorterDuff.Mode.SRC_IN
        )
        binding.videoView.subtitleView?.setBottomPaddingFraction(80.0f)
        binding.videoView.subtitleView?.setPadding(0, 0, 0, 150)
        binding.videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        videoExpanded = true
    }

    private fun shrinkVideoView() {
        findViewById<ImageButton>(R.id.exo_fullscreen)!!.setColorFilter(
            ContextCompat.getColor(this, com.norrivan.presentationcommon.R.color.white),
            PorterDuff.Mode.SRC_IN
        )
        binding.videoView.subtitleView?.setBottomPaddingFraction(0.0f)
        binding.videoView.subtitleView?.setPadding(0, 0, 0, 0)
        binding.videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        videoExpanded = false
    }

    /**
     * Resumes playback and swaps the remote action to pause, keeping the icon in step with the
     * player.
     */
    private fun playPIP() {
        player?.play()
        updatePictureInPictureActions(
            com.norrivan.presentationcommon.R.drawable.ic_pause,
            REQUEST_PAUSE,
            CONTROL_TYPE_PAUSE
        )
    }

    private fun pausePIP() {
        player?.pause()
        updatePictureInPictureActions(
            com.norrivan.presentationcommon.R.drawable.ic_play,
            REQUEST_PLAY,
            CONTROL_TYPE_PLAY
        )
    }

    /**
     * Publishes one remote action whose broadcast carries ACTION_MEDIA_CONTROL and the control
     * type. Play and pause use different request codes (1 and 2), so FLAG_UPDATE_CURRENT refreshes
     * the extras of each intent separately. The controller is hidden because it has no use in the
     * small window.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun updatePictureInPictureActions(
        @DrawableRes iconId: Int,
        controlType: Int,
        requestCode: Int
    ) {
        binding.videoView.hideController()
        val actions = ArrayList<RemoteAction>()

        val intent =
            PendingIntent.getBroadcast(
                this,
                requestCode,
                Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val icon = Icon.createWithResource(this, iconId)
        actions.add(RemoteAction(icon, "", "", intent))

        pictureInPictureParamsBuilder?.setActions(actions)
        pictureInPictureParamsBuilder?.build()?.let(::setPictureInPictureParams)
    }

    private fun setAudioFocus() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Audio focus is requested only on API 26 and above. Any loss pauses playback and a gain
        // resumes it, going through the picture-in-picture helpers when in that mode so the action
        // icon stays correct.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(
                AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener {
                        @Suppress("Detekt.SwallowedException")
                        when (it) {
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                            AudioManager.AUDIOFOCUS_LOSS
                            ->
                                if (isInPictureInPictureMode) {
                                    pausePIP()
                                } else {
                                    player?.pause()
                                }
                            AudioManager.AUDIOFOCUS_GAIN ->
                                if (isInPictureInPictureMode) {
                                    playPIP()
                                } else {
                                    player?.play()
                                }
                        }
                    }
                    .build()
            )
        }
    }

    /**
     * Picture-in-picture is allowed only for content that is not a trailer, on API 26 or above, on
     * devices with the feature, and only while the player is actively playing.
     */
    @Suppress("WrongConstant")
    private fun supportsPIPMode() =
        playContent.type != PlayContentType.TRAILER &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
            player?.isPlaying == true

    companion object {
        /**
         * Interval of the position-reporting loop, in milliseconds.
         */
        private const val PLAYER_UPDATE_INTERVAL = 1000L
        private const val MIN_ASPECT_RATIO = 0.41841
        private const val MAX_ASPECT_RATIO = 2.39
        private const val BITMOVIN_ERROR = "Bitmovin error"
        private const val ERROR_MESSAGE = "error_message"
        private const val REQUEST_PLAY = 1
        private const val EXTRA_CONTROL_TYPE = "control_type"
        private const val ACTION_MEDIA_CONTROL = "media_control"
        private const val CONTROL_TYPE_PLAY = 1
        private const val CONTROL_TYPE_PAUSE = 2
        private const val REQUEST_PAUSE = 2
        /**
         * Seek step in milliseconds used by rewind and fast-forward.
         */
        private const val SEEK_VALUE = 10000
    }

    private fun rewindContent() {
        // A rewind happens only when more than 10000 ms have been played: at 7000 ms the button
        // does nothing, and at 25000 ms it seeks to 15000.
        player?.let {
            if (it.currentPosition > SEEK_VALUE) {
                it.seekTo(it.currentPosition - SEEK_VALUE)
            }
        }
    }

    private fun fastForwardContent() {
        // A fast-forward happens only when more than 10000 ms remain: with a duration of 60000 and
        // a position of 55000, only 5000 ms remain, so no seek happens.
        player?.let {
            if (it.duration - it.currentPosition > SEEK_VALUE) {
                it.seekTo(it.currentPosition + SEEK_VALUE)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun isPictureInPictureAspectRatioInRange(): Boolean {
        // Both bounds are exclusive; a ratio exactly equal to either bound is rejected.
        val aspectRatio = window.decorView.width.toDouble() / window.decorView.height.toDouble()
        return aspectRatio > MIN_ASPECT_RATIO && aspectRatio < MAX_ASPECT_RATIO
    }

    private fun logBrazeEvent() {
        // Only movies and episodes log an event; other types and null log nothing.
        when (playContentType) {
            PlayContentType.MOVIE -> {
                Braze.getInstance(this).logCustomEvent(getString(R.string.braze_event_push_primer_watched_movie))
            }

            PlayContentType.EPISODE -> {
                Braze.getInstance(this).logCustomEvent(getString(R.string.braze_event_push_primer_watched_episode))
            }

            else -> return
        }
    }

    internal fun setUpTracks() {
        // PlayerUtils.getTracks returns the audio list as first and the subtitle list as second,
        // and takes the current lists as input.
        trackSelector?.let { trackSelector ->
            val playerTracks = PlayerUtils.getTracks(
                trackSelector = trackSelector,
                isLiveContent = playContent.isLive,
                audioPlayerTracks = audioPlayerTracks,
                subtitlePlayerTracks = subtitlePlayerTracks
            )
            audioPlayerTracks = playerTracks.first
            subtitlePlayerTracks = playerTracks.second

            // The audio track is chosen in this order. First, when the previous choice is missing
            // from the new list and the subclass track is blank, the first track is used. Next
            // comes the subclass track if it has a label or language, then the previous non-blank
            // choice, and otherwise the first track. With a blank subclass track and a previous
            // "English" choice still listed, the third branch keeps English.
            val desiredAudioTrack = when {
                !audioPlayerTracks.contains(selectedAudioTrack) &&
                    audioTrack.label.isEmpty() && audioTrack.language.isEmpty() ->
                    audioPlayerTracks.firstOrNull() ?: PlayerTrack()
                audioTrack.label.isNotEmpty() || audioTrack.language.isNotEmpty() ->
                    audioTrack

                selectedAudioTrack.label.isNotEmpty() ||
                    selectedAudioTrack.language.isNotEmpty() ->
                    selectedAudioTrack
                else ->
                    audioPlayerTracks.firstOrNull() ?: PlayerTrack()
            }

            // The track actually applied is recorded through the callback, so selectedAudioTrack
            // reflects the selector, not the request.
            PlayerUtils.selectAudioTrack(
                trackSelector = trackSelector,
                playerTrack = desiredAudioTrack,
                onTrackSelected = {
                    selectedAudioTrack = it
                }
            )
            // The subtitle state is reapplied, and the result is stored and saved through the view
            // model.
            PlayerUtils.selectSubtitleTrack(
                trackSelector = trackSelector,
                isSubtitlesEnabled = isSubtitlesEnabled,
                onTrackSelected = {
                    isSubtitlesEnabled = it
                    viewModel.saveCaptionsVisibility(it)
                }
            )
            // The track button is shown when there is more than one audio track or any subtitle
            // track; nothing here hides it again.
            if (audioPlayerTracks.size > 1 || subtitlePlayerTracks.isNotEmpty()) {
                findViewById<View>(R.id.multi_track_button)!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called from the track dialog. Only the parts that differ from the current state are
     * reapplied, and the callbacks update the stored state and the saved captions setting.
     */
    internal fun changeTracks(audioTrack: PlayerTrack, isSubtitlesEnabled: Boolean) {
        trackSelector?.let { trackSelector ->
            if (audioTrack != selectedAudioTrack) {
                PlayerUtils.selectAudioTrack(
                    trackSelector = trackSelector,
                    playerTrack = audioTrack,
                    onTrackSelected = {
                        selectedAudioTrack = it
                    }
                )
            }
            if (isSubtitlesEnabled != this@PlayerActivity.isSubtitlesEnabled) {
                PlayerUtils.selectSubtitleTrack(
                    trackSelector = trackSelector,
                    isSubtitlesEnabled = isSubtitlesEnabled,
                    onTrackSelected = {
                        this@PlayerActivity.isSubtitlesEnabled = it
                        viewModel.saveCaptionsVisibility(it)
                    }
                )
            }
        }
    }

    private fun resizeVideo() = if (videoExpanded) shrinkVideoView() else expandVideoView()

    internal fun trackDatadogStreamPlay(stream: EpixStream, playContent: PlayContent) {
        // Runs trackStreamPlay on a new IO scope, and any failure is ignored.
        runCoroutine(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                trackStreamPlay(playContent, stream)
            },
            onError = { }
        )
    }

    internal fun onBitmovinError(throwable: Throwable) {
        // Bitmovin failures are logged as Datadog warnings, not errors, and playback continues.
        datadogLogger.logWarn(BITMOVIN_ERROR, throwable)
    }

    internal val networkStatusTracker: NetworkStatusTracker by inject()
    /**
     * Compose state, so setting it inside the dialog's onDismiss recomposes the network dialog
     * content and removes it.
     */
    private var dismissedNetworkDialog by mutableStateOf(false)
}
