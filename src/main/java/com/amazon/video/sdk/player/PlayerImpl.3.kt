package com.amazon.video.sdk.player

import com.amazon.avod.ads.api.AdClipType
import com.amazon.avod.connectivity.ConnectivityChangeListener
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.playback.PlaybackZoomLevel
import com.amazon.avod.playback.RendererLoopingMode
import com.amazon.avod.playback.sye.SyeVideoPlayer
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.PlayerSdkConfig
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.pauseads.PauseAdsPlayerFeatureImpl
import com.amazon.video.sdk.player.playlist.PlaylistFeatureImpl
import com.amazon.video.sdk.player.reporting.ReportingFeatureImpl
import com.amazon.video.sdk.player.timeline.ContentType
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeatureImpl
import com.amazon.video.sdk.stream.StreamFeatureImpl
import com.amazon.video.sdk.stream.VideoVariant
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

@Suppress("TooManyFunctions", "LargeClass")
class PlayerImpl : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player, RothkoPlayer {

    private val playerImplLogPrefix: String

    val sdkConfig: PlayerSdkConfig

    private var videoPresentation: VideoPresentation? = null

    private lateinit var videoPlayer: VideoPlayer

    private val seekPosition: AtomicLong

    private val loopingModeChangeEventListenerSet: Set<EventListener<PlayerEvent.LoopingModeChange>>
    private val loopingModeChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.LoopingModeChange>>

    /**
     * Written on the executor and read from any thread through the getter, hence volatile.
     */
    @Volatile
    private var loopingModeInternal: LoopingMode? = null
    override var loopingMode: LoopingMode?
        get() = loopingModeInternal
        set(loopingMode) {
            SDKPlayerLogger.log("setLoopingMode(%s)", loopingMode)
            // The getter keeps returning the old mode until this posted block runs.
            postToExecutor {
                this.loopingModeInternal = loopingMode

                // trigger loopingMode change callbacks
                onPlayerEvent(
                    PlayerEvent.LoopingModeChange(loopingModeInternal),
                    loopingModeChangeEventListenerSet,
                    loopingModeChangeOneTimeEventListenerSet
                )

                // Update player loopingMode if playback is initialized with a renderer loopingMode
                loopingMode?.let {
                    videoPresentation
                        ?.player
                        ?.playbackExperienceController
                        ?.setLoopingMode(it.toRendererLoopingMode())
                }
            }
        }

    override val playerId: String

    private var currentPositionMs: Long = 0
    private var mainContentOffsetMs: Long = 0

    fun LoopingMode.toRendererLoopingMode() = if (isPartial) {
        // A partial mode must carry both startMs and endMs, or this throws.
        RendererLoopingMode.partial(startMs!!, endMs!!)
    } else {
        RendererLoopingMode.full()
    }

    private var currentTimeline: Timeline? = null
    /**
     * A new timeline resets the main content offset and forces the next index lookup to recompute.
     */
    private fun setCurrentTimeline(value: Timeline) {
        currentTimeline = value
        mainContentOffsetMs = 0
        updateCurrentTimelineItemIndex.set(true)
    }

    private val mainContentOffsetMsUpdateMutex: Any
    private val currentTimelineItemIndexMutex: Any

    /**
     * Returns true if playback rate adjustment is supported by the player for the current player state. (e.g. for the content asset)
     *
     * @return true if player state supports playback rate adjustment
     */
    override fun isPlaybackRateAdjustmentSupported(): Boolean {
        // The initialization check comes first so the lateinit videoPlayer is never read before
        // assignment. With no current content the comparison with false fails, so the result is
        // false.
        return checkVideoPlayerInitialized(false) &&
            currentContent?.videoType?.isLive() == false &&
            videoPlayer.playbackExperienceController.isPlaybackSpeedAdjustmentSupported
    }

    override var zoomLevel: ZoomLevel
        get() = zoomLevelInternal
        set(value) {
            SDKPlayerLogger.log("setZoomLevel(%s)", value)
            postToExecutor {
                this.zoomLevelInternal = value
                // Apply right away only once the video player exists.
                if (checkVideoPlayerInitialized(false)) {
                    applyZoomLevel(value)
                }
            }
        }

    @Volatile
    private var zoomLevelInternal: ZoomLevel

    override var streamIntent: StreamIntent
        get() = streamIntentInternal
        set(value) {
            // Unlike zoom and looping mode, this runs on the caller's thread, and it does nothing
            // while there is no presentation.
            streamIntentInternal = value
            applyStreamIntent(value)
        }

    private fun applyStreamIntent(streamIntentInternal: StreamIntent) {
        PlayerDLog.logf("$playerImplLogPrefix applyStreamIntent " + streamIntentInternal.name)
        videoPresentation?.playbackHeartbeatV2?.onStreamIntentChanged(streamIntentInternal)
    }

    private fun applyZoomLevel(value: ZoomLevel) {
        videoPlayer.playbackExperienceController.setZoomLevel(value.toPlaybackZoomLevel())
    }

    @Volatile
    private var streamIntentInternal: StreamIntent

    private fun ZoomLevel.toPlaybackZoomLevel(): PlaybackZoomLevel {
        return when (this) {
            ZoomLevel.Native -> PlaybackZoomLevel.NATIVE
            ZoomLevel.FullScreen -> PlaybackZoomLevel.FULL_SCREEN
        }
    }

    /**
     * Returns current playback rate of the player
     *
     * @return a float representing the playback rate
     */
    override var playbackRate: Float = 0f
        set(playbackRate) {
            SDKPlayerLogger.log("setPlaybackRate(%s)", playbackRate)
            if (!isPlaybackRateAdjustmentSupported()) {
                PlayerDLog.logf("$playerImplLogPrefix:Playback rate adjustment is not supported on the player")
            } else {
                // Clamps to [0.5, 2.0]; for example 3.0 becomes 2.0 and 0.25 becomes 0.5. When
                // unsupported, the stored rate keeps its previous value.
                val clampedPlaybackRate = Math.max(0.5f,
                        Math.min(playbackRate, 2.0f)
                )
                videoPlayer.playbackExperienceController.setPlaybackSpeed(clampedPlaybackRate)
                field = clampedPlaybackRate
            }
        }

    override fun isVideoTrackRecreationSupported(): Boolean {
        return checkVideoPlayerInitialized(false) &&
            currentContent?.videoType?.isLive() == false &&
            videoPlayer.playbackExperienceController.isVideoTrackRecreationSupported
    }

    override fun isMultiviewSupported(): Boolean {
        return videoPlayer is SyeVideoPlayer
    }

    enum class ClientPlaybackState {
        Uninitialized, Playing, Pausing, Paused
    }

    internal var currentContent: ContentConfig? = null

    override val ivaPlayerFeature: IvaPlayerFeatureImpl

    override val pauseAdsPlayerFeature: PauseAdsPlayerFeatureImpl

    val config: PlayerConfig

    abstract class PlayerFeatureState(player: PlayerImpl, private val _type: Type) :
        StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {

        enum class Type {
            IDLE,
            LOADING,
            PLAYING,
            PAUSED,
            SEEKING,
            UNLOADING,
            DESTROYED, ERROR, BLOCKED
        }

        override fun getType(): Type = _type

        abstract override fun enter(trigger: Trigger<Triggers.Type>)
    }

    var externalPlaybackState: ClientPlaybackState

    private var innerPlayerConstraint: PlayerConstraint

    override var playerConstraint: PlayerConstraint
        get() = innerPlayerConstraint
        set(newConstraint) {
            SDKPlayerLogger.log("setPlayerConstraint(%s)", newConstraint)
            postToExecutor {
                // An equal constraint is ignored entirely: no report, reload or dynamic update.
                if (newConstraint == innerPlayerConstraint) {
                    return@postToExecutor
                }
                // The transition is reported only when both old and new multiplayer states are
                // non-null.
                if (innerPlayerConstraint.multiplayerState != null && newConstraint.multiplayerState != null) {
                    reportOnMultiplayerStateChange(innerPlayerConstraint.multiplayerState, newConstraint.multiplayerState)
                }
                // Must be computed before innerPlayerConstraint is overwritten on the next line,
                // or the comparison would always see equal constraints.
                val isStaticConstraintUnchanged = newConstraint.staticConstraint == innerPlayerConstraint.staticConstraint
                innerPlayerConstraint = newConstraint
                if (!isStaticConstraintUnchanged) {
                    // The reload runs before applyDynamicConstraint, so dynamic settings are
                    // applied to the reloaded player.
                    reloadPlayerOnStaticConstraintUpdate()
                }
                applyDynamicConstraint()
            }
        }

    private var currentContentState: ContentState? = null

    private var currentTimeData: TimeData
    /**
     * -1 means no index has been cached yet.
     */
    private var currentTimelineItemIndex: Long = -1

    private var currentAdClip: AdClip? = null

    internal var videoRenderingSettings: VideoRenderingSettings? = null
        private set

    private var currentVideoQuality: VideoVariant? = null

    override val audioControlFeature: AudioControlFeatureImpl

    override val streamFeature: StreamFeatureImpl

    override val videoPreviewAssetFeature: VideoPreviewAssetFeatureImpl

    override val playlistFeature: PlaylistFeatureImpl

    override val adPlayerFeature: AdPlayerFeatureImpl

    override val reportingFeature: ReportingFeatureImpl

    private val updateCurrentTimelineItemIndex: AtomicBoolean

    private val seekOverride: AtomicBoolean

    /**
     * Recomputes the index only when a timeline change or another flag set it; otherwise reuses
     * the cached value. An active ad clip takes priority over main content, and ad lookups always
     * use position 0 with the clip's ad id. Locks are taken in the order
     * currentTimelineItemIndexMutex, then mainContentOffsetMsUpdateMutex.
     */
    private fun getCurrentTimelineItemIndex(): Long {
        synchronized(currentTimelineItemIndexMutex) {
            val index = if (updateCurrentTimelineItemIndex.getAndSet(false)) {
                currentAdClip?.let { adClip ->
                    getTimelineItemIndex(
                        if (adClip.adClipType == AdClipType.AUX) ContentType.AUX else ContentType.ADVERTISEMENT,
                        0L,
                        adClip.adId
                    )
                } ?: synchronized(mainContentOffsetMsUpdateMutex) {
                    getTimelineItemIndex(
                        getMainContentType(),
                        if (seekOverride.getAndSet(false)) seekPosition.get() else currentPositionMs
                    )
                }
            } else {
                var cachedIndex = currentTimelineItemIndex
                // Fall back to the time data when no index is cached
                if (cachedIndex == -1L) {
                    cachedIndex = currentTimeData.currentTimelineItemIndex
                }
                cachedIndex
            }
            currentTimelineItemIndex = index
            return index
        }
    }

    /**
     * Holds the player weakly so the registered listener does not keep a released player alive;
     * once it is collected, callbacks do nothing.
     */
    private fun createConnectivityChangeListener(): ConnectivityChangeListener {
        val playerRef = WeakReference(this)
        return ConnectivityChangeListener { oldNetwork, newNetwork ->
            playerRef.get()?.let {
                // Only a change of network type matters; switching between two networks of the
                // same type leaves the setting alone.
                if (oldNetwork.networkType != newNetwork.networkType) {
                    if (it.checkVideoPlayerInitialized(false)) {
                        val restrictPlaybackToBufferedContent = PlaybackConfig.getInstance()
                            .getStreamingQualityForNetwork(newNetwork.networkType).isPresent
                        // The flag passed is the negation: restriction to buffered content is
                        // enabled only when no streaming quality is configured for the new network
                        // type.
                        it.videoPlayer.playbackExperienceController.setRestrictPlaybackToBufferedContent(!restrictPlaybackToBufferedContent)
                    }
                }
            }
        }
    }

    private var currentPlaybackState: PlaybackState? = null

    override val playbackState: PlaybackState?
        get() = currentPlaybackState

    private var currentContentError: PlaybackError? = null

    override val videoQualityState: VideoVariant?
        get() = currentVideoQuality

    internal var currentPlaybackResources: PlaybackResourcesInterface? = null

    override val currentTime: TimeData
        get() = currentTimeData

    override val timeline: Timeline?
        get() = currentTimeline

    override val contentError: PlaybackError?
        get() = currentContentError

    override val contentState: ContentState?
        get() = currentContentState

    private var currentPlayerError: PlaybackError? = null

    override val error: PlaybackError?
        get() = currentPlayerError

}
