package com.amazon.video.sdk.player

import com.amazon.avod.connectivity.ConnectivityChangeListener
import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.core.CachedPresentationCallback
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.crashreporting.CrashMetadataReporter
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener
import com.amazon.avod.media.events.AloysiusCyclicEventMasterController
import com.amazon.avod.media.events.AloysiusMicroTraceReporter
import com.amazon.avod.media.events.AloysiusMultiplayerReporter
import com.amazon.avod.media.events.model.AloysiusPlayerCapabilityReporter
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter
import com.amazon.avod.playbackclient.presentation.CachedVideoPresentation
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim
import com.amazon.video.sdk.PlayerSdkConfig
import com.amazon.video.sdk.avod.playbackclient.debug.DebugDialogFeature
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.multiplayer.PlayerState
import com.amazon.video.sdk.player.audiofocus.PlayerAudioFocusManager
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.pauseads.PauseAdsPlayerFeatureImpl
import com.amazon.video.sdk.player.playlist.PlaylistFeatureImpl
import com.amazon.video.sdk.player.reporting.ReportingFeatureImpl
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.TimelineDelegate
import com.amazon.video.sdk.player.util.VideoPlayerUtils
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeatureImpl
import com.amazon.video.sdk.stream.StreamEvent
import com.amazon.video.sdk.stream.StreamFeatureImpl
import com.amazon.video.sdk.stream.VideoVariant
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.google.common.collect.Range
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A blocking state machine whose states are the PlayerFeatureState.Type values and whose
 * transitions are driven by Triggers.Type. It also serves as both the public Player and the
 * RothkoPlayer.
 */
class PlayerImpl : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player, RothkoPlayer {

    companion object {
        /**
         * Converts seconds to milliseconds, so 5 s becomes 5 * 1000 = 5000 ms.
         */
        private const val ONE_SEC_IN_MS = 1000L
        /**
         * Upper bound for playbackRate. With PLAYBACK_RATE_MIN, this gives the range 0.5 to 2.0,
         * that is half to double speed.
         */
        private const val PLAYBACK_RATE_MAX = 2.0f
        private const val PLAYBACK_RATE_MIN = 0.5f
        private const val THREAD_POOL_NAME = "PlayerImpl"
    }

    private var adAwareContentOffsetMs: Long

    private var aloysiusPlayerReporter: AloysiusPlayerReporter? = null

    private var cachedPresentationCallback: CachedPresentationCallback? = null

    private var isRothkoUI: Boolean

    private var isUIPlayerV2: Boolean

    /**
     * Volatile, so a write on one thread is seen by later reads on others without locking. A
     * read-then-write is still not atomic.
     */
    @Volatile
    private var loopingModeInternal: LoopingMode

    private var mainContentOffsetMs: Long

    private var videoPlayer: VideoPlayer? = null

    private val sdkConfig: PlayerSdkConfig

    private val config: PlayerConfig

    private val localContentManager: LocalContentManager

    private val playerDispatcher: PlayerDispatcher

    private val executor: ExecutorService

    private val presentationCache: PresentationCache

    private val timelineDelegate: TimelineDelegate

    private val aloysiusDiagnosticsReporter: AloysiusDiagnosticsReporter

    private var mediaSystem: MediaSystem? = null

    private val aloysiusCyclicEventMasterController: AloysiusCyclicEventMasterController

    private val downloadManager: PVDownloadManagerPlayerShim

    private val networkConnectionManager: NetworkConnectionManager

    private val debugDialogFeature: DebugDialogFeature

    private val videoSpecUtil: VideoSpecUtil

    private val mtaUtils: MultiTrackAudioUtils

    private val isSDKPlayer: Boolean

    private val videoPlayerUtils: VideoPlayerUtils

    private val ivaPlayerFeature: IvaPlayerFeatureImpl

    private val pauseAdsPlayerFeature: PauseAdsPlayerFeatureImpl

    private val crashMetadataReporter: CrashMetadataReporter

    private val shouldReportPlayerSdkSeek: Boolean

    private val aloysiusMultiplayerReporter: AloysiusMultiplayerReporter

    private val aloysiusPlayerCapabilityReporter: AloysiusPlayerCapabilityReporter

    private val shouldReportUninitializedPlayerAsFatal: Boolean

    private val shouldVerifyIfPlayerInitialized: Boolean

    private val isSequentialPlayerOperationEnabled: Boolean

    private val shouldReplayEventsForCachedPresentation: Boolean

    private val shouldPrepareWithAbsoluteTimecode: Boolean

    private val shouldReportStallEventInPlayerSdk: Boolean

    private val shouldAllowWatchSessionIdReuse: Boolean

    private val idleState: IdleState

    private val loadingState: LoadingState

    private val playingState: PlayingState

    private val pausedState: PausedState

    private val seekingState: SeekingState

    private val unloadingState: UnloadingState

    private val destroyedState: DestroyedState

    private val errorState: ErrorState

    private val blockedState: BlockedState

    /**
     * Any transition into Idle marks the player as not playing, whichever trigger caused it.
     */
    inner class IdleState(player: PlayerImpl) : PlayerFeatureState(player, PlayerFeatureState.Type.IDLE) {
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            isPlaying.set(false)
        }
    }

    /**
     * Cleared before the Error dispatch so that anything reacting to that dispatch already sees
     * the player as not playing. The pool is told the player's id and the content it held.
     */
    inner class ErrorState(player: PlayerImpl) : PlayerFeatureState(player, PlayerFeatureState.Type.ERROR) {
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            isPlaying.set(false)
            dispatchPlayerToPool(
                PlayerState.Error,
                getPlayerId(),
                getCurrentContent()
            )
        }
    }

    /**
     * Base for every player state. Its type is fixed at construction and never changes, so getType
     * is a plain read.
     */
    abstract class PlayerFeatureState(player: PlayerImpl, _type: Type) : StateBase<PlayerFeatureState.Type, Triggers.Type>(
        player
    ) {
        /**
         * Each value has a matching state field below, from idleState to blockedState. A new value
         * needs both a state class and a field.
         */
        enum class Type {
            IDLE,
            LOADING,
            PLAYING,
            PAUSED,
            SEEKING,
            UNLOADING,
            DESTROYED,
            ERROR,
            BLOCKED
        }

        private val _type: Type

        init {
            this._type = _type
        }

        override fun getType(): Type {
            return _type
        }

        /**
         * Every state must say what happens on entry. The trigger is nullable, so entry code
         * cannot rely on one being present.
         */
        abstract override fun enter(trigger: Trigger<Triggers.Type>?)
    }

    /**
     * The current playback state.
     */
    enum class ClientPlaybackState {
        /**
         * Uninitialized is the state before any playback has begun. Pausing comes between Playing
         * and Paused.
         */
        Uninitialized,
        Playing,
        Pausing,
        Paused
    }

    private var currentPlaybackResources: PlaybackResourcesInterface? = null

    internal var currentSlateModel: SlateModel? = null

    internal var recapSlateLoopRunner: CoroutineLoopRunner? = null

    /**
     * Threads that await this latch block until it has been counted down.
     */
    private val destroyedLatch: CountDownLatch

    private var onVideoPresentationTerminated: Boolean

    private val videoRenderingSettingsSetOnPresentation: AtomicBoolean

    private var hasFatalErrorBeenReported: AtomicBoolean

    /**
     * Each entry is a Guava Range, which may be open or closed at either end. Callers must check
     * bounds with contains, not by comparing endpoints by hand.
     */
    private var periodDurationsInMs: List<Range<Long>>

    internal val isContentAfterSlateReady: AtomicBoolean

    private var currentTimeline: Timeline? = null

    private val playerImplLogPrefix: String

    private val isAdBreakPlayed: AtomicBoolean

    /**
     * Cleared on entry to Idle and Error. Being atomic, it can be read from threads other than the
     * one driving transitions.
     */
    private val isPlaying: AtomicBoolean

    private val isMultiplayerOpenReported: AtomicBoolean

    private val seekPosition: AtomicLong

    private val hasPrepared: AtomicBoolean

    private val isStartMicroTraceCalled: AtomicBoolean

    private val isStopMicroTraceCalled: AtomicBoolean

    /**
     * Each player event type has a persistent listener set paired with a one-time set of the same
     * element type.
     */
    private val playbackStateChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.PlaybackStateChange>>

    private val playbackStateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.PlaybackStateChange>>

    internal val playbackContentStateChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>>

    internal val playbackContentStateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>>

    private val playbackTimeDateChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimeDataChange>>

    private val playbackTimeDateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimeDataChange>>

    private val playerErrorEventListenerSet: MutableSet<EventListener<PlayerEvent.PlayerError>>

    private val playerErrorOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.PlayerError>>

    private val contentErrorEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentError>>

    private val contentErrorOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentError>>

    private val playbackTimelineChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimelineChange>>

    private val playbackTimelineChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimelineChange>>

    private val playbackTimelineEndedEventListenerSet: MutableSet<EventListener<PlayerEvent.TimelineEnded>>

    private val playbackTimelineEndedOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimelineEnded>>

    internal val playbackQualityChangedEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<StreamEvent.ActiveVariantChange>>

    internal val playbackQualityChangedOneTimeEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<StreamEvent.ActiveVariantChange>>

    private val liveEventEndedEventListenerSet: MutableSet<EventListener<PlayerEvent.LiveEventEnded>>

    private val liveEventEndedOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.LiveEventEnded>>

    private val loopingModeChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.LoopingModeChange>>

    private val loopingModeChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.LoopingModeChange>>

    private val connectivityChangeListener: ConnectivityChangeListener

    /**
     * Groups the listener sets. The star projection lets the sets be iterated together, but their
     * element types are unknown here, so no listener can be added through this view.
     */
    private val eventListenerSetSet: Set<Set<*>>

    /**
     * A plain object with no state, kept apart from the other two locks. Holding one does not
     * block code that holds another.
     */
    private val checkingTimeDataMutex: Any

    private val mainContentOffsetMsUpdateMutex: Any

    private val currentTimelineItemIndexMutex: Any

    private val audioFocusFeature: PlayerAudioFocusManager

    /**
     * Volatile for the same cross-thread visibility as loopingModeInternal.
     */
    @Volatile
    private var zoomLevelInternal: ZoomLevel

    /**
     * Volatile for the same cross-thread visibility as loopingModeInternal.
     */
    @Volatile
    private var streamIntentInternal: StreamIntent

    private var playbackRate: Float

    private var innerPlayerConstraint: PlayerConstraint? = null

    private var innerRenderingConfig: RenderingConfig? = null

    private val seekOverride: AtomicBoolean

    private val updateCurrentTimelineItemIndex: AtomicBoolean

    private var externalPlaybackState: ClientPlaybackState

    private var videoSpecification: VideoSpecification? = null

    private var videoOptions: VideoOptions? = null

    private var currentStoragePath: File? = null

    private var videoPresentation: VideoPresentation? = null

    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null

    private var adPlanUpdateListener: AdPlanUpdateListener? = null

    private var currentContent: ContentConfig? = null

    private val playerId: String

    private var currentVideoQuality: VideoVariant? = null

    /**
     * Starts at 0 until a position is known.
     */
    private var currentPositionMs: Long = 0

    private var videoRenderingSettings: VideoRenderingSettings? = null

    private var currentPlayerError: PlaybackError? = null

    private var currentContentError: PlaybackError? = null

    private var currentPlaybackState: PlaybackState

    private var currentContentState: ContentState

    internal var currentContentStateChangeContext: ContentStateChangeContext? = null

    private var currentTimeData: TimeData? = null

    private var currentAdPlan: AdPlan? = null

    private var currentAdClip: AdClip? = null

    private var aloysiusPlaybackReporter: AloysiusPlaybackReporter? = null

    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null

    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null

    private var aloysiusMicroTraceReporter: AloysiusMicroTraceReporter? = null

    private val audioControlFeature: AudioControlFeatureImpl
    private val streamFeature: StreamFeatureImpl

    private val videoPreviewAssetFeature: VideoPreviewAssetFeatureImpl
    private val playlistFeature: PlaylistFeatureImpl
    private val adPlayerFeature: AdPlayerFeatureImpl
    private val reportingFeature: ReportingFeatureImpl

    /**
     * Sub-features that take part in the playback session lifecycle.
     */
    private var playerFeatures: List<PlaybackSessionLifecycle>

    private var cachedVideoPresentation: CachedVideoPresentation? = null

    /**
     * Starts at 0, which is the first timeline item. It is a Long, so it will not overflow on long
     * playlists.
     */
    private var currentTimelineItemIndex: Long = 0

}
