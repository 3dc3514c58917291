/*
 * Runs one video playback session as a blocking state machine: public calls such as load, start,
 * play, seek, unload and destroy become triggers posted to a single-thread executor, and each
 * state's enter method does the work, such as building the presentation in LOADING or tearing it
 * down in UNLOADING. Listener classes attached to the presentation and the VideoPlayer report
 * back, and onPlayerEvent turns their events into cached playback state, content state, time data
 * and timeline before calling persistent and one-time listeners. The objects in playerFeatures
 * follow the session through terminate and destroy, and destroy() blocks until DESTROYED releases
 * a latch.
 */
package com.amazon.video.sdk.player

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.ads.api.AdClipType
import com.amazon.avod.connectivity.ConnectivityChangeListener
import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.config.RapidRecapConfig
import com.amazon.avod.core.CachedPresentationCallback
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.crashreporting.CrashMetadataReporter
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.ads.AdBreak
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.ads.AdEnabledVideoEventListener
import com.amazon.avod.media.ads.AdEnabledVideoPresentation
import com.amazon.avod.media.ads.AdError
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.ads.internal.EmptyAdPlan
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode
import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.error.StandardErrorCode
import com.amazon.avod.media.events.AloysiusConfig
import com.amazon.avod.media.events.AloysiusCyclicEventMasterController
import com.amazon.avod.media.events.AloysiusMicroTraceReporter
import com.amazon.avod.media.events.AloysiusMultiplayerReporter
import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.events.model.AloysiusPlayerCapability
import com.amazon.avod.media.events.model.AloysiusPlayerCapabilityReporter
import com.amazon.avod.media.framework.MediaSystemSharedDependencies
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.framework.error.GenericMediaException
import com.amazon.avod.media.framework.error.MediaException
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.media.playback.UserWatchSessionIdManager
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoPresentationEventListener
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.SessionInitializationType
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder
import com.amazon.avod.playback.AudioTrackChangeListener
import com.amazon.avod.playback.BufferingAnalysis
import com.amazon.avod.playback.LiveEventInfo
import com.amazon.avod.playback.LiveEventStateListener
import com.amazon.avod.playback.PlaybackBufferEventType
import com.amazon.avod.playback.PlaybackContentEventListener
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.playback.PlaybackSessionBufferEventListener
import com.amazon.avod.playback.PlaybackStateEventListener
import com.amazon.avod.playback.PlaybackTimeDataEventListener
import com.amazon.avod.playback.PlaybackZoomLevel
import com.amazon.avod.playback.RendererLoopingMode
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent
import com.amazon.avod.playback.player.actions.TimeCodePositionType
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.playback.sye.SyeVideoPlayer
import com.amazon.avod.playback.sye.listeners.SyeMediaErrorCode
import com.amazon.avod.playback.sye.listeners.SyeMediaErrorCodeExtra
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.playbackclient.presentation.CachedVideoPresentation
import com.amazon.avod.playbackclient.presentation.LimitedInstancePresentationCache
import com.amazon.avod.playbackclient.presentation.PrepareFailedException
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.avod.playbackclient.presentation.PresentationCacheConfig
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.playbackresourcev2.SlateType
import com.amazon.avod.qahooks.PlaybackQAEvent
import com.amazon.avod.qahooks.PlaybackQAMetric
import com.amazon.avod.qahooks.QALog
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim
import com.amazon.avod.userdownload.PVDownloadPlayerShim
import com.amazon.avod.userdownload.PVDownloadsPlayerShim
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.Preconditions2
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.avod.util.Throwables2
import com.amazon.avod.xray.XRayFragmentBase
import com.amazon.video.sdk.PlayerSdkConfig
import com.amazon.video.sdk.avod.playbackclient.debug.DebugDialogFeature
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.download.DownloadReadyToWatchUtils
import com.amazon.video.sdk.multiplayer.OperationType
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.multiplayer.PlayerState
import com.amazon.video.sdk.player.PlayerEvent.ContentError
import com.amazon.video.sdk.player.PlayerEvent.ContentStateChange
import com.amazon.video.sdk.player.PlayerEvent.LiveEventEnded
import com.amazon.video.sdk.player.PlayerEvent.LoopingModeChange
import com.amazon.video.sdk.player.PlayerEvent.PlaybackStateChange
import com.amazon.video.sdk.player.PlayerEvent.PlayerError
import com.amazon.video.sdk.player.PlayerEvent.TimeDataChange
import com.amazon.video.sdk.player.PlayerEvent.TimelineChange
import com.amazon.video.sdk.player.PlayerEvent.TimelineEnded
import com.amazon.video.sdk.player.audiofocus.AudioFocusConfig
import com.amazon.video.sdk.player.audiofocus.PlayerAudioFocusManager
import com.amazon.video.sdk.player.error.ErrorType
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import com.amazon.video.sdk.player.pauseads.PauseAdsPlayerFeatureImpl
import com.amazon.video.sdk.player.playlist.PlaylistFeatureFactory
import com.amazon.video.sdk.player.playlist.PlaylistFeatureFactoryImpl
import com.amazon.video.sdk.player.playlist.PlaylistFeatureImpl
import com.amazon.video.sdk.player.reporting.PlaybackReportingEventListener
import com.amazon.video.sdk.player.reporting.ReportingFeatureImpl
import com.amazon.video.sdk.player.timeline.ContentType
import com.amazon.video.sdk.player.timeline.PlayableRange
import com.amazon.video.sdk.player.timeline.PlayableRangeData
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.TimeDataImpl
import com.amazon.video.sdk.player.timeline.TimeUnit
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.TimelineDelegate
import com.amazon.video.sdk.player.timeline.TimelineImpl
import com.amazon.video.sdk.player.timeline.TimelineItemData
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import com.amazon.video.sdk.player.util.VideoPlayerUtils
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeatureImpl
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.StreamEvent
import com.amazon.video.sdk.stream.StreamEvent.ActiveVariantChange
import com.amazon.video.sdk.stream.StreamFeature
import com.amazon.video.sdk.stream.StreamFeatureImpl
import com.amazon.avod.media.playback.iva.IvaPlayerFeature
import com.amazon.video.sdk.stream.VideoVariant
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.amazon.video.sdk.utils.PlaybackUtilsImpl
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.google.common.collect.Range
import com.google.common.util.concurrent.MoreExecutors
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.UninitializedPropertyAccessException
import kotlin.math.max
import kotlin.math.min

/**
 * Player implementation. A blocking state machine whose states are the PlayerFeatureState.Type
 * values and whose transitions are driven by Triggers.Type. It serves as both the public Player
 * and the RothkoPlayer.
 */
@Suppress("TooManyFunctions", "LargeClass")
class PlayerImpl internal constructor(
    playerSdkConfig: PlayerSdkConfig,
    playerConfig: PlayerConfig,
    private val localContentManager: LocalContentManager,
    private val playerDispatcher: PlayerDispatcher,
    executorService: ExecutorService =
        MoreExecutors.listeningDecorator(
            ScheduledExecutorBuilder
                .newBuilderFor(PLAYER_IMPL_THREAD_NAME)
                .withFixedThreadPoolSize(SINGLE_THREAD_POOL_SIZE)
                .allowCoreThreadExpiry(THREAD_TIMEOUT_MINUTES, java.util.concurrent.TimeUnit.MINUTES)
                .build() as ScheduledExecutorService,
        ),
    private val presentationCache: PresentationCache = LimitedInstancePresentationCache.getInstance(),
    timeline: TimelineDelegate = TimelineDelegate(),
    private val aloysiusDiagnosticsReporter: AloysiusDiagnosticsReporter =
        MediaSystem.getInstance().playbackMediaEventReportersFactory.createAloysiusDiagnosticsReporter(),
    private val mediaSystem: MediaSystem = MediaSystem.getInstance(),
    audioControlFeatureImpl: AudioControlFeatureImpl = AudioControlFeatureImpl(playerConfig, executorService),
    streamFeatureImpl: StreamFeatureImpl = StreamFeatureImpl(playerConfig, aloysiusDiagnosticsReporter),
    videoPreviewAssetFeatureImpl: VideoPreviewAssetFeatureImpl = VideoPreviewAssetFeatureImpl(playerConfig),
    playlistFeatureFactory: PlaylistFeatureFactory =
        PlaylistFeatureFactoryImpl(
            playerConfig,
            PlaybackConfig.getInstance(),
            localContentManager,
            presentationCache,
        ),
    private val aloysiusCyclicEventMasterController: AloysiusCyclicEventMasterController =
        AloysiusCyclicEventMasterController.getInstance(),
    pvDownloadManagerPlayerShim: PVDownloadManagerPlayerShim =
        PVDownloadsPlayerShim.getInstance().playerDownloadManagerProxy,
    private val networkConnectionManager: NetworkConnectionManager = NetworkConnectionManager.getInstance(),
    private val debugDialogFeature: DebugDialogFeature =
        DebugDialogFeature(
            playerConfig,
        ),
    private val videoSpecUtil: VideoSpecUtil = VideoSpecUtil(),
    multiTrackAudioUtils: MultiTrackAudioUtils = MultiTrackAudioUtils(),
    private val isSDKPlayer: Boolean = MediaSystemSharedDependencies.getInstance().isSDKPlayer,
    private val videoPlayerUtils: VideoPlayerUtils = VideoPlayerUtils(),
    ivaPlayerFeatureImpl: IvaPlayerFeatureImpl = IvaPlayerFeatureImpl(),
    pauseAdsPlayerFeatureImpl: PauseAdsPlayerFeatureImpl = PauseAdsPlayerFeatureImpl(),
    crashMetadataReporter: CrashMetadataReporter? = playerSdkConfig.crashMetadataReporter,
    private val shouldReportPlayerSdkSeek: Boolean = AloysiusConfig.getInstance().shouldReportPlayerSdkSeek(),
    private val aloysiusMultiplayerReporter: AloysiusMultiplayerReporter =
        AloysiusReportingExtensions.getInstance().getAloysiusMultiplayerReporter()!!,
    private val aloysiusPlayerCapabilityReporter: AloysiusPlayerCapabilityReporter =
        AloysiusReportingExtensions.getInstance().getAloysiusPlayerCapabilityReporter()!!,
    private val shouldReportUninitializedPlayerAsFatal: Boolean =
        AloysiusConfig.getInstance().shouldReportUninitializedPlayerAsFatal(),
    shouldVerifyPlayerIsInitialized: Boolean =
        PlaybackConfig.getInstance().shouldVerifyPlayerIsInitialized(),
    private val isSequentialPlayerOperationEnabled: Boolean =
        MultiPlayerConfig.isSequentialPlayerOperationEnabled(),
    private val shouldReplayEventsForCachedPresentation: Boolean =
        PresentationCacheConfig.getInstance().shouldReplayEventsForCachedPresentation(),
    private val shouldPrepareWithAbsoluteTimecode: Boolean =
        PlaybackConfig.getInstance().shouldPrepareWithAbsoluteTimecode(),
    private val shouldReportStallEventInPlayerSdk: Boolean =
        PlaybackConfig.getInstance().shouldReportStallEventInPlayerSdk(),
    private val shouldAllowWatchSessionIdReuse: Boolean =
        AloysiusConfig.getInstance().shouldAllowWatchSessionIdReuse(),
) : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(),
    Player,
    RothkoPlayer {

    // The thread constants are used only by the default executorService argument.
    companion object {
        private const val ONE_SEC_IN_MS = 1000L
        /**
         * Equal to the upper and lower limits that the playbackRate setter clamps to.
         */
        private const val PLAYBACK_RATE_MAX = 2.0f
        private const val PLAYBACK_RATE_MIN = 0.5f
        /**
         * doTrigger warns unless the current thread's name starts with PlayerImpl, so the worker
         * threads built from this name are the ones it accepts.
         */
        private const val PLAYER_IMPL_THREAD_NAME = "PlayerImpl"
        /**
         * One worker thread, so posted tasks and triggers run one at a time in posting order;
         * startAction relies on that order for its Unload, Load and Play.
         */
        private const val SINGLE_THREAD_POOL_SIZE = 1
        /**
         * With core thread expiry on, an idle worker may end after one minute, and the executor
         * starts a new one for the next task.
         */
        private const val THREAD_TIMEOUT_MINUTES = 1L
    }

    // Base for every state. The Type passed in is what currentState.type returns, and the
    // renderingConfig setter and reloadPlayerOnStaticConstraintUpdate switch on that value.
    abstract class PlayerFeatureState(
        player: PlayerImpl,
        private val _type: Type,
    ) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {
        /**
         * State keys for the machine, which is declared over this enum and Triggers.Type. Each
         * value has a matching state field below, from idleState to blockedState. A new value
         * needs both a state class and a field.
         */
        enum class Type {
            /**
             * Start state, and where UNLOADING goes after a plain unload; it registers no PLAY,
             * PAUSE or SEEK transition.
             */
            IDLE,
            /**
             * Entered on LOAD, from both load() and startAction; it prepares content, and a
             * following PLAY trigger starts it.
             */
            LOADING,
            PLAYING,
            PAUSED,
            SEEKING,
            UNLOADING,
            /**
             * No transition is registered out of DESTROYED.
             */
            DESTROYED,
            /**
             * Entered on ERROR, which handleMediaError posts; only LOAD, UNLOAD, ERROR and BLOCK
             * are registered out of it.
             */
            ERROR,
            /**
             * Entered when the player dispatcher refuses this player during LOADING, or on any
             * BLOCK trigger from a live state.
             */
            BLOCKED,
        }

        /**
         * Returns the key fixed at construction; each state field passes its own value.
         */
        override fun getType(): Type = _type

        /**
         * Every state must say what happens on entry. The trigger is nullable (the initial state is
         * entered without one), so entry code cannot rely on one being present.
         */
        abstract override fun enter(trigger: Trigger<Triggers.Type>?)
    }

    /**
     * The current playback state.
     */
    enum class ClientPlaybackState {
        /**
         * Initial value; onStart treats it like Paused, so the first start of playback raises a
         * Playing event.
         */
        Uninitialized,
        Playing,
        /**
         * Set when PausedState has asked the video player to pause and its onPause has not yet
         * arrived; onStart treats it like Paused.
         */
        Pausing,
        /**
         * Set from onPause and onTerminated; onAudioTrackChangeCompleted resumes playback only
         * from this value.
         */
        Paused
    }

    //<editor-fold desc="Property definitions">
    override val playerId: String = UUID.randomUUID().toString()

    // Holds the playerId, so each log line that starts with it names this player.
    private val playerImplLogPrefix: String = "PlayerImpl: $playerId"

    // Supplies the playbackEnvelopeValidator checked while sanitizing content and the application
    // context given to the audio focus manager.
    val sdkConfig: PlayerSdkConfig = playerSdkConfig

    // config.context feeds PlaybackErrorImpl, and config.additionalConfigs supplies the clientId
    // and showFirstFrameOnLoad used while loading.
    val config: PlayerConfig = playerConfig

    // Every postToExecutor and doTriggerAsync call goes through this executor; only
    // shutdownPlayerExecutor shuts it down.
    private val executor: ExecutorService = executorService

    // Builds each new Timeline from the presentation, ad plan, period ranges, playback resources
    // and content.
    private val timelineDelegate: TimelineDelegate = timeline

    // Queried in LoadingState for an offline download matching the title, whose storage path is
    // then used.
    private val downloadManager: PVDownloadManagerPlayerShim = pvDownloadManagerPlayerShim

    private val mtaUtils: MultiTrackAudioUtils = multiTrackAudioUtils

    // May be null; LoadingState then skips the custom metadata update.
    private val crashMetadataReporter: CrashMetadataReporter? = crashMetadataReporter

    // When true, both ad plan listener callbacks return early while the video player is not
    // initialized.
    private val shouldVerifyIfPlayerInitialized: Boolean = shouldVerifyPlayerIsInitialized

    // Ad offset found in the current initializeTimeData call; it is subtracted only when
    // PlayerImplConfig.shouldExcludeOffsetForFeatureContent() is on, and it is zeroed after each
    // main content time data event.
    private var adAwareContentOffsetMs: Long = 0L

    // Created by handleMultiviewSyeError when missing and cleared in UNLOADING.
    private var aloysiusPlayerReporter: AloysiusPlayerReporter? = null

    // Set by the start overloads that take a callback and passed in every Load that startAction
    // queues afterwards; cleared only in DESTROYED.
    private var cachedPresentationCallback: CachedPresentationCallback? = null

    // When true, this player attaches its event listeners, reports open and exit, and may fall
    // back with forceDash, as an SDK player does.
    private var isRothkoUI: Boolean = false

    // Enables dispatching to the player pool, the rapid recap slates and the
    // RELATIVE_WITH_AUX_MAIN seek mode.
    private var isUIPlayerV2: Boolean = false

    /**
     * Written on the executor and read from any thread through the getter, hence volatile. A
     * read-then-write is still not atomic.
     */
    @Volatile
    private var loopingModeInternal: LoopingMode? = null

    // Amount in ms subtracted from main content positions in initializeTimeData; it comes from the
    // AdMetadata of the item before the current one and is reset to 0 with each new timeline.
    private var mainContentOffsetMs: Long = 0L

    // Taken from the current presentation. After an unload it holds an UninitializedVideoPlayer,
    // so checkVideoPlayerInitialized must test both for an unset property and for that type.
    private lateinit var videoPlayer: VideoPlayer

    // Set by handleMultiviewSyeError; while it is set, PlayingState neither reports open nor
    // starts playback. LOADING of different content and UNLOADING clear it.
    private val hasFatalErrorBeenReported = AtomicBoolean(false)

    // Resources for the current content; LoadingState and getPlaybackResources reuse them when
    // set. UNLOADING clears them, except for rapid recap on UIPlayerV2.
    internal var currentPlaybackResources: PlaybackResourcesInterface? = null

    // Slate shown by the rapid recap flow; onPlayerEvent reads its maxDisplayDurationInSeconds to
    // decide how long Waiting events are held back.
    internal var currentSlateModel: SlateModel? = null

    // Present while a recap slate loop exists; its isLooping flag makes buffer, metadata and
    // prepare callbacks hold back Waiting and Ready events.
    internal var recapSlateLoopRunner: CoroutineLoopRunner? = null

    // Count 1: destroy() waits on it, DestroyedState counts it down, and onTerminated reads a
    // count of 0 as meaning DESTROYED has already run.
    private val destroyedLatch = CountDownLatch(1)

    // Set by onTerminated and cleared when a presentation is attached. Together with
    // destroyedLatch it makes whichever of onTerminated and DESTROYED comes second shut the
    // executor down.
    private var onVideoPresentationTerminated = false

    // Lets setRenderingSettingsAndStartPlayback hand settings to a presentation only once, and
    // lets reportInteractionStop report Stop only after that; reset at the end of every unload.
    private val videoRenderingSettingsSetOnPresentation = AtomicBoolean(false)

    // Open millisecond ranges of the manifest periods, built in onPrepared, emptied on unload and
    // passed to the timeline delegate.
    private var periodDurationsInMs: List<Range<Long>> = emptyList()

    // Set when content becomes ready while the recap slate loops on UIPlayerV2, in place of a
    // Ready event; read by isPlayerPlayingAndPrepared.
    internal val isContentAfterSlateReady = AtomicBoolean(false)

    // Replaced through setCurrentTimeline when a new timeline is built; UNLOADING assigns an empty
    // TimelineImpl directly.
    private var currentTimeline: Timeline = TimelineImpl()

    // Whether the current ad break was already played, taken from onBeginAdBreak and reset at
    // unload.
    private val isAdBreakPlayed = AtomicBoolean(false)

    // Set true only in PlayingState, once it gets past its checks; other states clear it.
    // SeekingState chooses Play or Pause from it.
    private val isPlaying = AtomicBoolean(false)

    // Whether the multiplayer enter event was reported for this content, so that enter is reported
    // once and exit only after an enter.
    private val isMultiplayerOpenReported = AtomicBoolean(false)

    // Clamped target of the last seek; getCurrentTimelineItemIndex uses it once while seekOverride
    // is set, and unload resets it to 0.
    private val seekPosition = AtomicLong(0)

    // Makes onPrepared prepare the stream and preview asset features once per loaded content;
    // unload clears it.
    private val hasPrepared = AtomicBoolean(false)

    // Guards the PlaybackStartup micro trace start: it is sent once, until onPrepared sends the
    // stop and clears this flag.
    private val isStartMicroTraceCalled = AtomicBoolean(false)

    // Lets onPrepared send the micro trace stop once per content; unload clears it.
    private val isStopMicroTraceCalled = AtomicBoolean(false)

    /**
     * Each player event type has a persistent listener set paired with a one-time set of the same
     * element type. Sets from Collections.synchronizedSet lock on themselves, so on/off calls from
     * other threads wait while a dispatch holds that lock. ConcurrentHashMap key sets do not use
     * that monitor, so adds and removes on them go ahead during a dispatch.
     */
    private val playbackStateChangeEventListenerSet: MutableSet<EventListener<PlaybackStateChange>> = ConcurrentHashMap.newKeySet()
    private val playbackStateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlaybackStateChange>> = ConcurrentHashMap.newKeySet()
    internal val playbackContentStateChangeEventListenerSet: MutableSet<EventListener<ContentStateChange>> = ConcurrentHashMap.newKeySet()
    internal val playbackContentStateChangeOneTimeEventListenerSet: MutableSet<EventListener<ContentStateChange>> = ConcurrentHashMap.newKeySet()
    private val playbackTimeDateChangeEventListenerSet: MutableSet<EventListener<TimeDataChange>> = Collections.synchronizedSet(mutableSetOf())
    private val playbackTimeDateChangeOneTimeEventListenerSet: MutableSet<EventListener<TimeDataChange>> = Collections.synchronizedSet(mutableSetOf())
    private val playerErrorEventListenerSet: MutableSet<EventListener<PlayerError>> = ConcurrentHashMap.newKeySet()
    private val playerErrorOneTimeEventListenerSet: MutableSet<EventListener<PlayerError>> = ConcurrentHashMap.newKeySet()
    private val contentErrorEventListenerSet: MutableSet<EventListener<ContentError>> = ConcurrentHashMap.newKeySet()
    private val contentErrorOneTimeEventListenerSet: MutableSet<EventListener<ContentError>> = ConcurrentHashMap.newKeySet()
    private val playbackTimelineChangeEventListenerSet: MutableSet<EventListener<TimelineChange>> = Collections.synchronizedSet(mutableSetOf())
    private val playbackTimelineChangeOneTimeEventListenerSet: MutableSet<EventListener<TimelineChange>> = Collections.synchronizedSet(mutableSetOf())
    private val playbackTimelineEndedEventListenerSet: MutableSet<EventListener<TimelineEnded>> = ConcurrentHashMap.newKeySet()
    private val playbackTimelineEndedOneTimeEventListenerSet: MutableSet<EventListener<TimelineEnded>> = ConcurrentHashMap.newKeySet()
    // Stream listener sets use the stream package's EventListener type and are called by
    // onStreamEvent, not onPlayerEvent.
    internal val playbackQualityChangedEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>> = ConcurrentHashMap.newKeySet()
    internal val playbackQualityChangedOneTimeEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>> = ConcurrentHashMap.newKeySet()
    private val liveEventEndedEventListenerSet: MutableSet<EventListener<LiveEventEnded>> = ConcurrentHashMap.newKeySet()
    private val liveEventEndedOneTimeEventListenerSet: MutableSet<EventListener<LiveEventEnded>> = ConcurrentHashMap.newKeySet()
    private val loopingModeChangeEventListenerSet: MutableSet<EventListener<LoopingModeChange>> = ConcurrentHashMap.newKeySet()
    private val loopingModeChangeOneTimeEventListenerSet: MutableSet<EventListener<LoopingModeChange>> = ConcurrentHashMap.newKeySet()

    /**
     * Groups the listener sets so that they can be cleared together on destroy.
     */
    private val eventListenerSetSet: Set<MutableSet<*>> = setOf(
        playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet,
        playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet,
        playbackTimeDateChangeEventListenerSet, playbackTimeDateChangeOneTimeEventListenerSet,
        playerErrorEventListenerSet, playerErrorOneTimeEventListenerSet,
        contentErrorEventListenerSet, contentErrorOneTimeEventListenerSet,
        playbackTimelineChangeEventListenerSet, playbackTimelineChangeOneTimeEventListenerSet,
        playbackTimelineEndedEventListenerSet, playbackTimelineEndedOneTimeEventListenerSet,
        playbackQualityChangedEventListenerSet, playbackQualityChangedOneTimeEventListenerSet,
        liveEventEndedEventListenerSet, liveEventEndedOneTimeEventListenerSet,
        loopingModeChangeEventListenerSet, loopingModeChangeOneTimeEventListenerSet,
    )

    // Lock order used by onSeekStart and initializeTimeData: this mutex, then
    // currentTimelineItemIndexMutex, then mainContentOffsetMsUpdateMutex. Taking them in that
    // order keeps one thread from holding a later lock while it waits for an earlier one.
    private val checkingTimeDataMutex = Any()

    // Held while main content offsets are read to turn a position into time data, and while the
    // main item is looked up by position.
    private val mainContentOffsetMsUpdateMutex = Any()

    // Guards currentTimelineItemIndex and the consumption of updateCurrentTimelineItemIndex.
    private val currentTimelineItemIndexMutex = Any()

    // A shared object rather than a per-player instance; onPrepared initializes it with the
    // application context and PlayingState asks it for audio focus.
    private val audioFocusFeature: PlayerAudioFocusManager = PlayerAudioFocusManager

    /**
     * Stored zoom level, used before the presentation is created. Volatile for the same
     * cross-thread visibility as loopingModeInternal.
     */
    @Volatile
    private var zoomLevelInternal: ZoomLevel = ZoomLevel.Native

    /**
     * Stored stream intent, used before the presentation is created.
     */
    @Volatile
    private var streamIntentInternal: StreamIntent = StreamIntent.Engaged

    // Compared with equals in the playerConstraint setter; its static part decides AVC limits and
    // filters playback experiences when resources are requested.
    private var innerPlayerConstraint: PlayerConstraint = PlayerConstraint()

    // AUDIO_ONLY until a config is set; start with the stored config and fallback reloads reuse
    // whatever is held here.
    private var innerRenderingConfig: RenderingConfig = RenderingConfigData(SurfaceHandlingMode.AUDIO_ONLY)

    // Set at each seek start and consumed by the next index computation, so the seek target, not
    // the last position, picks the timeline item once.
    private val seekOverride = AtomicBoolean(false)

    /**
     * Raised whenever an ad clip begins or the timeline changes, so the timeline item index is
     * known to need an update.
     */
    private val updateCurrentTimelineItemIndex = AtomicBoolean(false)

    /** Tracks the playback state the client is in. */
    var externalPlaybackState: ClientPlaybackState = ClientPlaybackState.Uninitialized

    // Built in LOADING and cleared in UNLOADING; it is handed to the presentation cache, and the
    // multiview checks read its multiviewType.
    private var videoSpecification: VideoSpecification? = null

    // Built from the content and clientId in LOADING; its clientId is passed to the playback
    // reporter on prepare.
    private var videoOptions: VideoOptions? = null

    // Path of a matching offline download, or null when streaming; a changed path makes LOADING
    // rebuild even for equal content.
    private var currentStoragePath: File? = null

    // The presentation being driven; set in LOADING for a start or in onPrepared otherwise, and
    // cleared at unload.
    private var videoPresentation: VideoPresentation? = null

    // Listener for the loaded content. Its callbacks compare themselves with this field and ignore
    // events once they no longer match.
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null

    // Current ad plan listener; the same identity check makes older instances ignore their
    // callbacks.
    private var adPlanUpdateListener: AdPlanUpdateListener? = null

    // Content as loaded, after envelope sanitizing; load() compares new requests with it.
    internal var currentContent: ContentConfig? = null

    // Last VideoVariant seen in an ActiveVariantChange event.
    private var currentVideoQuality: VideoVariant? = null

    /**
     * Resume point used when content is reloaded to apply a new static constraint. Starts at 0
     * until a position is known.
     */
    private var currentPositionMs: Long = 0L

    // Settings derived from the rendering config; the setter is private, so only
    // updateRenderingConfig and a destroy in UNLOADING replace it.
    internal var videoRenderingSettings: VideoRenderingSettings = VideoRenderingSettings()
        private set

    // Last fatal errors by kind, set in handleMediaError and cleared in UNLOADING.
    private var currentPlayerError: PlaybackError? = null

    private var currentContentError: PlaybackError? = null

    // Last delivered playback state; onPlayerEvent drops events that repeat it.
    private var currentPlaybackState: PlaybackState? = null

    // Last delivered content state; with currentContentStateChangeContext it decides whether a
    // content event is a repeat.
    private var currentContentState: ContentState? = null

    internal var currentContentStateChangeContext: ContentStateChangeContext? = null

    // Last delivered time data; seek clamping and seek direction read its range and position.
    private var currentTimeData: TimeData = TimeDataImpl(currentPosition = 0L)

    // EmptyAdPlan when there are no ads; replaced on prepare and by updated plans that have
    // playable ads.
    private var currentAdPlan: AdPlan = EmptyAdPlan.INSTANCE

    // Non-null from onBeginAdClip until onEndAdClip or onAdClipError; it switches
    // initializeTimeData and the index lookup to the ad item.
    private var currentAdClip: AdClip? = null

    // Taken from the video player's reporter on prepare and used for exit, session type and
    // clientId reports.
    private var aloysiusPlaybackReporter: AloysiusPlaybackReporter? = null

    // Created in LOADING for a starting load or taken from the player on prepare; reportEvent does
    // nothing while it is null.
    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null

    // May be null at any point, so every use goes through a ?. call.
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null

    private var aloysiusMicroTraceReporter: AloysiusMicroTraceReporter? = null

    // Result of presentationCache.getPresentation for a starting load; used for cache state
    // reporting and audio focus errors.
    private var cachedVideoPresentation: CachedVideoPresentation? = null

    /**
     * -1 means no index has been cached yet; index 0 is the first timeline item. It is a Long, so
     * it will not overflow on long playlists.
     */
    private var currentTimelineItemIndex: Long = -1

    private val audioControlFeatureImpl: AudioControlFeatureImpl = audioControlFeatureImpl

    override val audioControlFeature: AudioControlFeature
        get() = audioControlFeatureImpl

    internal val streamFeatureImpl: StreamFeatureImpl = streamFeatureImpl

    override val streamFeature: StreamFeature
        get() = streamFeatureImpl

    override val videoPreviewAssetFeature: VideoPreviewAssetFeatureImpl = videoPreviewAssetFeatureImpl

    // Receives this player during construction, before the fields declared below, the states
    // included, are initialized.
    override val playlistFeature: PlaylistFeatureImpl = playlistFeatureFactory.createPlaylistFeature(this)

    override val adPlayerFeature: AdPlayerFeatureImpl = AdPlayerFeatureImpl()

    override val reportingFeature: ReportingFeatureImpl = ReportingFeatureImpl()

    private val ivaPlayerFeatureImpl: IvaPlayerFeatureImpl = ivaPlayerFeatureImpl

    override val ivaPlayerFeature: IvaPlayerFeature
        get() = ivaPlayerFeatureImpl

    override val pauseAdsPlayerFeature: PauseAdsPlayerFeatureImpl = pauseAdsPlayerFeatureImpl

    // Each entry gets onTerminate when loaded content is torn down and onDestroy in DESTROYED, in
    // list order.
    private val playerFeatures: List<PlaybackSessionLifecycle> = listOf(
        audioControlFeatureImpl,
        streamFeatureImpl,
        videoPreviewAssetFeature,
        playlistFeature,
        reportingFeature,
        ivaPlayerFeatureImpl,
        pauseAdsPlayerFeature,
        debugDialogFeature,
        audioFocusFeature,
    )

    // Has to exist before the init block registers it; property initializers and init blocks run
    // in declaration order.
    private val connectivityChangeListener: ConnectivityChangeListener = createConnectivityChangeListener()

    private val idleState = IdleState(this)

    // Unlike the other states it takes no player argument and passes this@PlayerImpl itself.
    private val loadingState = LoadingState()

    private val playingState = PlayingState(this)

    private val pausedState = PausedState(this)

    private val seekingState = SeekingState(this)

    private val unloadingState = UnloadingState(this)

    private val destroyedState = DestroyedState(this)

    private val errorState = ErrorState(this)

    private val blockedState = BlockedState(this)

    init {
        // Registered for the player's lifetime; DestroyedState unregisters it.
        networkConnectionManager.registerListener(connectivityChangeListener)
        // Runs after all state fields above have been set, which setupStateMachine needs.
        setupStateMachine()
    }
    //</editor-fold>

    /**
     * Wires the transitions between the states and starts the machine in IDLE. Load, unload,
     * error and block are accepted from every live state; play, pause and seek only once content
     * is loading or loaded; unloading always ends in IDLE or DESTROYED, and DESTROYED is final.
     */
    private fun setupStateMachine() {
        // IDLE registers no PLAY, PAUSE or SEEK, so those triggers have no transition before a
        // load.
        setupState(idleState)
            .registerTransition(Triggers.Type.LOAD, loadingState)
            .registerTransition(Triggers.Type.UNLOAD, unloadingState)
            .registerTransition(Triggers.Type.ERROR, errorState)
            .registerTransition(Triggers.Type.BLOCK, blockedState)
        // The four active states share one table, so a SEEK while SEEKING or a LOAD while LOADING
        // re-enters the same state.
        for (state in listOf(loadingState, playingState, pausedState, seekingState)) {
            setupState(state)
                .registerTransition(Triggers.Type.LOAD, loadingState)
                .registerTransition(Triggers.Type.PLAY, playingState)
                .registerTransition(Triggers.Type.PAUSE, pausedState)
                .registerTransition(Triggers.Type.SEEK, seekingState)
                .registerTransition(Triggers.Type.UNLOAD, unloadingState)
                .registerTransition(Triggers.Type.ERROR, errorState)
                .registerTransition(Triggers.Type.BLOCK, blockedState)
        }
        // UNLOADING can only finish, into IDLE or DESTROYED; it registers no LOAD or ERROR.
        setupState(unloadingState)
            .registerTransition(Triggers.Type.IDLE, idleState)
            .registerTransition(Triggers.Type.DESTROY, destroyedState)
        // ERROR and BLOCKED accept a new LOAD but no PLAY, PAUSE or SEEK.
        for (state in listOf(errorState, blockedState)) {
            setupState(state)
                .registerTransition(Triggers.Type.LOAD, loadingState)
                .registerTransition(Triggers.Type.UNLOAD, unloadingState)
                .registerTransition(Triggers.Type.ERROR, errorState)
                .registerTransition(Triggers.Type.BLOCK, blockedState)
        }
        // Set up with no transitions at all.
        setupState(destroyedState)
        // Runs last, once every state has its transitions; IdleState's enter only clears
        // isPlaying.
        start(idleState)
    }

    override val playbackState: PlaybackState?
        get() = currentPlaybackState

    override val videoQualityState: VideoVariant?
        get() = currentVideoQuality

    override val currentTime: TimeData
        get() = currentTimeData

    override val timeline: Timeline
        get() = currentTimeline

    override val contentError: PlaybackError?
        get() = currentContentError

    override val contentState: ContentState?
        get() = currentContentState

    override val error: PlaybackError?
        get() = currentPlayerError

    // The getter reads loopingModeInternal directly while the setter posts its work, so a read
    // right after a set can still return the old mode until the task runs.
    override var loopingMode: LoopingMode?
        get() = loopingModeInternal
        set(loopingMode) {
            SDKPlayerLogger.log("setLoopingMode(%s)", loopingMode)
            postToExecutor {
                // Stored before listeners are called, so a listener reading loopingMode in its
                // callback sees the new value.
                this.loopingModeInternal = loopingMode

                // trigger loopingMode change callbacks
                onPlayerEvent(
                    PlayerEvent.LoopingModeChange(loopingModeInternal),
                    loopingModeChangeEventListenerSet,
                    loopingModeChangeOneTimeEventListenerSet
                )

                // Update player loopingMode if playback is initialized with a renderer loopingMode
                loopingMode?.let {
                    // Applied only when a presentation exists; otherwise onPrepared applies
                    // loopingModeInternal later. A null mode is announced to listeners but leaves
                    // the renderer untouched.
                    videoPresentation
                        ?.player
                        ?.playbackExperienceController
                        ?.setLoopingMode(it.toRendererLoopingMode())
                }
            }
        }

    // Example: a partial mode with startMs 1000 and endMs 5000 becomes
    // RendererLoopingMode.partial(1000, 5000); a partial mode missing either bound throws on the
    // !! checks.
    fun LoopingMode.toRendererLoopingMode() = if (isPartial()) {
        RendererLoopingMode.partial(startMs!!, endMs!!)
    } else {
        RendererLoopingMode.full()
    }

    // Called for every newly built timeline: the old offset no longer applies, and the raised flag
    // makes the next getCurrentTimelineItemIndex recompute against the new items.
    private fun setCurrentTimeline(value: Timeline) {
        currentTimeline = value
        mainContentOffsetMs = 0
        updateCurrentTimelineItemIndex.set(true)
    }

    /**
     * Returns true if playback rate adjustment is supported by the player for the current player state. (e.g. for the content asset)
     *
     * @return true if player state supports playback rate adjustment
     */
    override fun isPlaybackRateAdjustmentSupported(): Boolean {
        // False before a real video player exists, for live content, and when currentContent is
        // null, since null == false is false; otherwise the playback experience controller
        // decides.
        return checkVideoPlayerInitialized(false) &&
            currentContent?.videoType?.isLive == false &&
            videoPlayer.playbackExperienceController.isPlaybackSpeedAdjustmentSupported
    }

    // The change is applied on the executor; until the video player exists it is only stored, and
    // setPresentationAndAttachListeners applies the stored value.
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

    // Unlike zoomLevel, this setter runs on the caller's thread and is not posted. With no
    // presentation the value is only stored, and setPresentationAndAttachListeners applies it
    // later.
    override var streamIntent: StreamIntent
        get() = streamIntentInternal
        set(value) {
            streamIntentInternal = value
            applyStreamIntent(value)
        }

    private fun applyStreamIntent(streamIntentInternal: StreamIntent) {
        PlayerDLog.logf("$playerImplLogPrefix applyStreamIntent " + streamIntentInternal.name)
        // Nothing happens while there is no presentation or it has no playbackHeartbeatV2.
        videoPresentation?.playbackHeartbeatV2?.onStreamIntentChanged(streamIntentInternal)
    }

    private fun applyZoomLevel(value: ZoomLevel) {
        // Requires videoPlayer to be assigned, since reading an unset lateinit property throws;
        // setPresentationAndAttachListeners assigns it just before calling this.
        videoPlayer.playbackExperienceController.setZoomLevel(value.toPlaybackZoomLevel())
    }

    // Maps the SDK zoom level one to one onto the playback zoom level.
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
            // When adjustment is not supported the call only logs, and the stored rate keeps its
            // old value, which starts at 0.
            if (!isPlaybackRateAdjustmentSupported()) {
                PlayerDLog.logf("$playerImplLogPrefix:Playback rate adjustment is not supported on the player")
            } else {
                // Clamps into 0.5 to 2.0: 3.0 becomes 2.0, 0.25 becomes 0.5, and 1.25 passes
                // unchanged. The clamped value is both sent to the controller and stored.
                val clampedPlaybackRate = Math.max(0.5f,
                        Math.min(playbackRate, 2.0f)
                )
                videoPlayer.playbackExperienceController.setPlaybackSpeed(clampedPlaybackRate)
                field = clampedPlaybackRate
            }
        }

    // Same gate as isPlaybackRateAdjustmentSupported: false before a real video player exists and
    // for live content.
    override fun isVideoTrackRecreationSupported(): Boolean {
        return checkVideoPlayerInitialized(false) &&
            currentContent?.videoType?.isLive == false &&
            videoPlayer.playbackExperienceController.isVideoTrackRecreationSupported
    }

    override fun isMultiviewSupported(): Boolean {
        // True only when the current video player is a SyeVideoPlayer; before any presentation is
        // set, the isInitialized check keeps the lateinit property from being read.
        return this::videoPlayer.isInitialized && videoPlayer is SyeVideoPlayer
    }

    // The whole update runs on the executor, so comparisons use the constraint as it stands when
    // the task runs.
    override var playerConstraint: PlayerConstraint
        get() = innerPlayerConstraint
        set(newConstraint) {
            SDKPlayerLogger.log("setPlayerConstraint(%s)", newConstraint)
            postToExecutor {
                // An equal constraint is a no-op, so setting the same value twice neither reports
                // nor reloads.
                if (newConstraint == innerPlayerConstraint) {
                    return@postToExecutor
                }
                // Only a change between two present multiplayer states is reported here; entering
                // multiplayer is reported when playback opens and leaving it in UNLOADING.
                if (innerPlayerConstraint.multiplayerState != null && newConstraint.multiplayerState != null) {
                    reportOnMultiplayerStateChange(innerPlayerConstraint.multiplayerState, newConstraint.multiplayerState)
                }
                // Compared before innerPlayerConstraint is replaced; a changed static constraint
                // needs a reload, while the dynamic part goes to the running player.
                val isStaticConstraintUnchanged = newConstraint.staticConstraint == innerPlayerConstraint.staticConstraint
                innerPlayerConstraint = newConstraint
                if (!isStaticConstraintUnchanged) {
                    // The reload logs innerPlayerConstraint and the next load reads its static
                    // part, so the assignment above has to come first.
                    reloadPlayerOnStaticConstraintUpdate()
                }
                // Runs within this task; the unload and load that a reload queues run only after
                // it.
                applyDynamicConstraint()
            }
        }

    // Returns the index of the timeline item being played and caches it in
    // currentTimelineItemIndex. It recomputes only while updateCurrentTimelineItemIndex is raised,
    // by a new timeline, an ad clip start or initializeTimeData, and otherwise reuses the cache,
    // or the time data's index while the cache is still -1.
    private fun getCurrentTimelineItemIndex(): Long {
        synchronized(currentTimelineItemIndexMutex) {
            // getAndSet consumes the flag, so after one raise only the first of several calls
            // recomputes.
            val index = if (updateCurrentTimelineItemIndex.getAndSet(false)) {
                // During an ad clip the item is found by the clip's adId: AUX clips among AUX
                // items, any other clip among ADVERTISEMENT items; the 0L position is not used for
                // those types.
                currentAdClip?.let { adClip ->
                    getTimelineItemIndex(
                        if (adClip.adClipType == AdClipType.AUX) ContentType.AUX else ContentType.ADVERTISEMENT,
                        0L,
                        adClip.adId
                    )
                } ?: synchronized(mainContentOffsetMsUpdateMutex) {
                    // Outside ads the main item is found by position. A pending seekOverride is
                    // consumed here, so the seek target is used once and currentPositionMs
                    // afterwards. The offset lock nests inside the index lock, the same order
                    // onSeekStart uses.
                    getTimelineItemIndex(
                        getMainContentType(),
                        if (seekOverride.getAndSet(false)) seekPosition.get() else currentPositionMs
                    )
                }
            } else {
                // The cache is -1 only until the first computation; the time data's own index
                // stands in for it until then.
                var cachedIndex = currentTimelineItemIndex
                // Fall back to the time data when no index is cached
                if (cachedIndex == -1L) {
                    cachedIndex = currentTimeData.currentTimelineItemIndex
                }
                cachedIndex
            }
            // Both branches write the cache, so a fallback index also becomes the cached one.
            currentTimelineItemIndex = index
            return index
        }
    }

    // The player is held through a WeakReference, so the listener registered with
    // NetworkConnectionManager does not keep it reachable; once the player is collected the
    // callback does nothing.
    private fun createConnectivityChangeListener(): ConnectivityChangeListener {
        val playerRef = WeakReference(this)
        return ConnectivityChangeListener { oldNetwork, newNetwork ->
            playerRef.get()?.let {
                // Only a change of network type matters; a new network of the same type leaves the
                // setting alone.
                if (oldNetwork.networkType != newNetwork.networkType) {
                    if (it.checkVideoPlayerInitialized(false)) {
                        // The flag passed is the negation: when a streaming quality is configured
                        // for the new network type, playback is not restricted to buffered
                        // content, and when none is configured it is.
                        val restrictPlaybackToBufferedContent = PlaybackConfig.getInstance()
                            .getStreamingQualityForNetwork(newNetwork.networkType).isPresent
                        it.videoPlayer.playbackExperienceController.setRestrictPlaybackToBufferedContent(!restrictPlaybackToBufferedContent)
                    }
                }
            }
        }
    }

    // Reports multiplayer transitions. From no state to a state: an enter event plus a Multiview
    // capability event. Between two different states: a state change, plus an audio switch event
    // when the new state holds audio focus. A move to no state reports nothing here;
    // UnloadingState reports the exit.
    private fun reportOnMultiplayerStateChange(oldState: MultiplayerState?, newState: MultiplayerState?) {
        if (oldState == null && newState != null) {
            aloysiusMultiplayerReporter.onPlayerEnterMultiplayerExperience(
                mapToReportableExperienceType(newState.experienceType),
                mapToReportableViewportPosition(newState.viewportPosition),
                newState.audioFocus,
                newState.activeStreamCount,
                newState.titleId
            )
            aloysiusPlayerCapabilityReporter.reportPlayerCapabilityEvent(
                newState.titleId,
                null,
                mutableListOf(AloysiusPlayerCapability.Multiview)
            )
        }

        val stateTransition = (oldState != null && newState != null)
        val stateHasChanged = (oldState != newState)
        if (stateTransition && stateHasChanged) {
            newState?.let {
                aloysiusMultiplayerReporter.onPlayerMultiplayerStateChange(
                    mapToReportableExperienceType(newState.experienceType),
                    mapToReportableViewportPosition(newState.viewportPosition),
                    newState.audioFocus,
                    newState.activeStreamCount,
                    newState.titleId
                )
                if (newState.audioFocus) {
                    aloysiusMultiplayerReporter.reportMultiviewAudioSwitchEvent(newState.titleId)
                }
            }
        }
    }

    // Maps onto the reporter's experience type; any value outside the five listed throws
    // IllegalStateException to the caller.
    private fun mapToReportableExperienceType(
        multiplayerExperienceType: MultiplayerExperienceType
    ): AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType {
        return when (multiplayerExperienceType) {
            MultiplayerExperienceType.Multiview -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.Multiview
            MultiplayerExperienceType.WhipAround -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.WhipAround
            MultiplayerExperienceType.PictureInPicture -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.PictureInPicture
            MultiplayerExperienceType.AutoplayCarousel -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.AutoplayCarousel
            MultiplayerExperienceType.Glance -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.Glance
            else -> throw IllegalStateException(
                String.format(Locale.US, "Unknown multiplayer experience type %s", multiplayerExperienceType)
            )
        }
    }

    private fun mapToReportableViewportPosition(
        viewportPosition: MultiplayerViewportPosition?
    ): AloysiusMultiplayerReporter.AloysiusMultiplayerViewportPosition? {
        // A missing viewport position maps to null, which the reporter's nullable parameters take,
        // while an unlisted non-null position throws.
        if (viewportPosition == null) {
            return null
        }
        return when (viewportPosition) {
            MultiplayerViewportPosition.Primary -> AloysiusMultiplayerReporter.AloysiusMultiplayerViewportPosition.Primary
            MultiplayerViewportPosition.Secondary -> AloysiusMultiplayerReporter.AloysiusMultiplayerViewportPosition.Secondary
            else -> throw IllegalStateException(
                String.format(Locale.US, "Unknown multiplayer viewport position %s", viewportPosition)
            )
        }
    }

    /**
     * Reloads the current content from the current position so that a new static constraint takes effect.
     */
    private fun reloadPlayerOnStaticConstraintUpdate() {
        // Read before unload(), because unload only queues its work and the choice between load
        // and start depends on whether playback was running.
        val type = currentState.type
        // With nothing loaded there is nothing to reload; the new constraint applies to the next
        // load.
        val currentContent = this.currentContent ?: return
        // Resumes from currentPositionMs: if the last main content time data was computed at
        // 42000, the content reloads at 42000 ms, with any positionConfig copied to the same
        // position.
        val reloadContent = (currentContent as ContentConfigData).copy(
            position = currentPositionMs,
            positionConfig = currentContent.positionConfig?.copy(currentPositionMs)
        )
        SDKPlayerLogger.log(
            "Reloading player with content(%s) to apply static constraint(%s)",
            reloadContent,
            innerPlayerConstraint
        )
        // Queues the Unload first; the load or start below queues after it, so teardown finishes
        // before the new content loads.
        unload()
        // PLAYING and SEEKING restart through start(), which also plays; every other state, PAUSED
        // included, only loads.
        if (type != PlayerFeatureState.Type.PLAYING && type != PlayerFeatureState.Type.SEEKING) {
            load(reloadContent)
            return
        }
        start(reloadContent, renderingConfig)
    }

    // Caps video resolution at the constraint's maxVideoVariant. Nothing is applied when no
    // variant is set, when it is UNKNOWN, or before a real video player exists.
    private fun applyDynamicConstraint() {
        if (innerPlayerConstraint.dynamicConstraint.maxVideoVariant != null &&
            innerPlayerConstraint.dynamicConstraint.maxVideoVariant != VideoVariant.UNKNOWN &&
            checkVideoPlayerInitialized(false)
        ) {
            SDKPlayerLogger.log("Applying dynamic constraint(%s)", innerPlayerConstraint.dynamicConstraint)
            val playbackExperienceController = videoPlayer.playbackExperienceController
            val maxVideoVariant = innerPlayerConstraint.dynamicConstraint.maxVideoVariant!!
            // The variant is mapped to a resolution band before it reaches the controller.
            playbackExperienceController.changeMaxResolution(
                VideoSpecUtil.mapVideoVariantToResolutionBand(maxVideoVariant)
            )
        }
    }

    // Validation, settings and output display changes all run in one task on the executor.
    override var renderingConfig: RenderingConfig
        get() = innerRenderingConfig
        set(renderingConfig) {
            SDKPlayerLogger.log("setRenderingConfig(%s)", renderingConfig)
            postToExecutor {
                // A validation failure is caught here, so nothing below runs for a rejected
                // config.
                try {
                    updateRenderingConfig(renderingConfig)
                } catch (e: MediaException) {
                    val errorMessage = "RenderingConfig has uninitialized property in " +
                        "${renderingConfig.surfaceHandlingMode} mode in ${currentState.type} state."
                    when (currentState.type) {
                        // The surface is needed right away in these states, so the failure is fatal.
                        PlayerFeatureState.Type.LOADING,
                        PlayerFeatureState.Type.PLAYING,
                        PlayerFeatureState.Type.PAUSED -> {
                            // Loading, playing and paused states take the fatal path through
                            // handleMediaError before the failure is reported as fatal.
                            handleMediaError(e.errorCode.externalCode)
                            aloysiusErrorEventReporter?.reportError("Playback surface failure", errorMessage, true, e)
                        }
                        else -> {
                            // In other states the bad config is only logged and reported as
                            // non-fatal.
                            PlayerDLog.errorf(errorMessage)
                            aloysiusErrorEventReporter?.reportError("Playback surface failure", errorMessage, false, e)
                        }
                    }
                    return@postToExecutor
                }

                // Reached only after updateRenderingConfig succeeded, so in these states the new
                // settings are already stored but are not pushed to the player.
                val type = currentState.type
                when (type) {
                    PlayerFeatureState.Type.UNLOADING,
                    PlayerFeatureState.Type.DESTROYED,
                    PlayerFeatureState.Type.ERROR -> {
                        val errorMessage = String.format(
                            "Unable to process SDK.Player.setRenderingConfig(%s) since the player is in state: %s, that does not support this operation.",
                            renderingConfig,
                            type
                        )
                        PlayerDLog.errorf(errorMessage)
                        Throwables2.propagateIfWeakMode("SDK.Player.setRenderingConfig", errorMessage)
                        return@postToExecutor
                    }
                    else -> {}
                }

                // A live video player switches its output display to the new settings; the stream
                // feature moves its views only when a presentation exists.
                if (checkVideoPlayerInitialized(false)) {
                    videoPlayer.playbackExperienceController.changeOutputDisplay(videoRenderingSettings)
                }
                videoPresentation?.let {
                    streamFeatureImpl.changeParentView(it, videoRenderingSettings)
                }
            }
        }

    @Throws(GenericMediaException::class)
    private fun updateRenderingConfig(renderingConfig: RenderingConfig) {
        // innerRenderingConfig is stored before validation, so after a failure the getter returns
        // the rejected config while videoRenderingSettings keeps the previous settings.
        innerRenderingConfig = renderingConfig
        validateRenderingConfig(renderingConfig)
        // A zoom level in the config overrides the stored one, and the CREATE branch builds its
        // settings from it.
        renderingConfig.zoomLevel?.let {
            zoomLevelInternal = it
        }
        // Each mode builds different settings: CREATE carries the parent view and display options,
        // ATTACH the parent view plus the caller's surface, AUDIO_ONLY no view.
        val settings = when (renderingConfig.surfaceHandlingMode) {
            SurfaceHandlingMode.CREATE -> {
                // validateRenderingConfig has already thrown if parentView is null in CREATE mode.
                val parentView = renderingConfig.parentView!!
                val systemUiFlags = renderingConfig.systemUiFlags
                val enableVideoTrackRecreation = renderingConfig.enableVideoTrackRecreation
                // A web view provider is wrapped only when the ivaConfig supplies one; otherwise
                // null is passed.
                val webViewProvider = renderingConfig.ivaConfig?.webViewProvider?.let { IVAWebViewProviderImpl(it) }
                val requestCallbacks = renderingConfig.ivaConfig?.requestCallbacks
                VideoRenderingSettings(
                    parentView,
                    systemUiFlags,
                    false,
                    enableVideoTrackRecreation,
                    webViewProvider,
                    requestCallbacks,
                    renderingConfig.videoResolution,
                    renderingConfig.maxVideoResolution,
                    zoomLevelInternal.toPlaybackZoomLevel()
                )
            }
            SurfaceHandlingMode.ATTACH -> {
                // Both the parent view and the playback surface were checked non-null by
                // validateRenderingConfig.
                VideoRenderingSettings(
                    renderingConfig.parentView!!,
                    renderingConfig.playbackSurface!!,
                    renderingConfig.enableVideoTrackRecreation
                )
            }
            SurfaceHandlingMode.AUDIO_ONLY -> {
                // Only the track recreation flag is carried; there is no view to render into.
                VideoRenderingSettings(renderingConfig.enableVideoTrackRecreation)
            }
        }
        // Assigned only once the whole config was turned into settings, so a failed validation
        // leaves the previous settings in place.
        videoRenderingSettings = settings
        SDKPlayerLogger.log("updateRenderingConfig(%s) generated videoRenderingSettings(%s)", renderingConfig, settings)
    }

    // Prepares content without starting it. The checks below run on the caller's thread, before
    // anything is queued.
    override fun load(content: ContentConfig) {
        SDKPlayerLogger.log("load(%s)", content)
        // Live content cannot be loaded this way; it has to go through start.
        if (content.videoType.isLive) {
            PlayerDLog.warnf(playerImplLogPrefix + ":Ignoring load call for live content.")
            return
        }
        // Compared with equals against the loaded content: the same config twice is ignored, but a
        // copy with any field changed, such as position, loads again.
        if (content == currentContent) {
            PlayerDLog.warnf(playerImplLogPrefix + ":Ignoring load call for same content.")
            return
        }
        // With sequential operation on, the dispatcher decides when loadAction runs for this
        // player.
        if (isSequentialPlayerOperationEnabled) {
            playerDispatcher.enqueuePlayerAction(this, OperationType.LOAD, content, null, ::loadAction)
            return
        }
        loadAction(content, null)
    }

    override fun unload() {
        SDKPlayerLogger.log("unload()")
        // Stop is reported only if rendering settings already reached a presentation.
        reportInteractionStop()
        if (isSequentialPlayerOperationEnabled) {
            playerDispatcher.dequeuePlayerAction(this)
        }
        // Posted before the Unload trigger, so surface creation is cancelled before UnloadingState
        // tears the presentation down.
        postToExecutor {
            if (checkVideoPlayerInitialized(false)) {
                videoPlayer.cancelSurfaceCreation()
            }
        }
        // A null new content makes UnloadingState tear down whatever is loaded, and false ends in
        // IDLE rather than DESTROYED.
        doTriggerAsync(Triggers().Unload(null, false))
    }

    // Unlike load, live content is accepted and content equal to the loaded one is not filtered
    // out.
    override fun start(content: ContentConfig, renderingConfig: RenderingConfig) {
        SDKPlayerLogger.log("start(%s, %s)", content, renderingConfig)
        if (isSequentialPlayerOperationEnabled) {
            playerDispatcher.enqueuePlayerAction(this, OperationType.START, content, renderingConfig, ::startAction)
            return
        }
        startAction(content, renderingConfig)
    }

    // The callback stays in cachedPresentationCallback until DESTROYED and is passed to every
    // later startAction, not only this one.
    override fun start(content: ContentConfig, renderingConfig: RenderingConfig, callback: CachedPresentationCallback) {
        SDKPlayerLogger.log("start(%s, %s, callback)", content, renderingConfig)
        cachedPresentationCallback = callback
        start(content, renderingConfig)
    }

    // Uses the stored renderingConfig, so a config set earlier through the renderingConfig
    // property applies.
    override fun start(content: ContentConfig, callback: CachedPresentationCallback) {
        SDKPlayerLogger.log("start(%s, callback)", content)
        cachedPresentationCallback = callback
        start(content, renderingConfig)
    }

    override fun setIsRothkoUI(isRothkoUI: Boolean) {
        this.isRothkoUI = isRothkoUI
    }

    override fun getIsRothkoUI(): Boolean {
        return isRothkoUI
    }

    override fun setIsUIPlayerV2(isUIPlayerV2: Boolean) {
        this.isUIPlayerV2 = isUIPlayerV2
    }

    // The interaction is reported on the caller's thread before the Pause trigger is queued.
    override fun pause() {
        SDKPlayerLogger.log("pause()")
        reportEvent(AloysiusInteractionReporter.Type.Pause)
        doTriggerAsync(Triggers().Pause())
    }

    override fun play() {
        SDKPlayerLogger.log("play()")
        // The cause is Autoplay or Customer depending on the current content's playback
        // experiences.
        reportInteractionPlay()
        doTriggerAsync(Triggers().Play())
    }

    override fun seek(position: Long) {
        SDKPlayerLogger.log("seek(%s)", position)
        // In rapid recap on UIPlayerV2, a seek to or past the end of the playable range counts as
        // completion rather than a seek.
        if (isUIPlayerV2 && isInRapidRecap()) {
            // Seeking to or past the end of the recap completes it.
            if (position >= (currentTimeData.playableRange.end ?: Long.MAX_VALUE)) {
                // onCompletion posts its own task, so completion is handled on the executor after
                // this returns. Example: with a range ending at 600000, seek(600000) completes and
                // queues no Seek trigger.
                videoPresentation?.let { presentation ->
                    videoPresentationEventListener?.onCompletion(presentation)
                }
                return
            }
        }
        // Direction is judged against the last time data: from 30000, a seek to 45000 reports
        // SeekForward, to 10000 SeekBackward, and to 30000 nothing.
        val currentPosition = currentTimeData.currentPosition
        if (shouldReportPlayerSdkSeek) {
            if (position > currentPosition) {
                reportEvent(AloysiusInteractionReporter.Type.SeekForward)
            } else if (position < currentPosition) {
                reportEvent(AloysiusInteractionReporter.Type.SeekBackward)
            }
        }
        // The position is clamped to the playable range later, in SeekingState.
        doTriggerAsync(Triggers().Seek(position))
    }

    // Registers a persistent listener for the given event class. Unlisted classes are ignored
    // without error, and adding the same callback twice keeps a single entry.
    override fun <E : PlayerEvent> on(event: Class<E>, callback: EventListener<E>) {
        if (event == PlaybackStateChange::class.java) {
            playbackStateChangeEventListenerSet.add(callback as EventListener<PlaybackStateChange>)
        } else if (event == ContentStateChange::class.java) {
            playbackContentStateChangeEventListenerSet.add(callback as EventListener<ContentStateChange>)
        } else if (event == TimeDataChange::class.java) {
            playbackTimeDateChangeEventListenerSet.add(callback as EventListener<TimeDataChange>)
        } else if (event == PlayerError::class.java) {
            playerErrorEventListenerSet.add(callback as EventListener<PlayerError>)
        } else if (event == ContentError::class.java) {
            contentErrorEventListenerSet.add(callback as EventListener<ContentError>)
        } else if (event == TimelineChange::class.java) {
            playbackTimelineChangeEventListenerSet.add(callback as EventListener<TimelineChange>)
        } else if (event == TimelineEnded::class.java) {
            playbackTimelineEndedEventListenerSet.add(callback as EventListener<TimelineEnded>)
        } else if (event == LiveEventEnded::class.java) {
            liveEventEndedEventListenerSet.add(callback as EventListener<LiveEventEnded>)
        } else if (event == LoopingModeChange::class.java) {
            loopingModeChangeEventListenerSet.add(callback as EventListener<LoopingModeChange>)
        }
    }

    // Only ActiveVariantChange is supported; other stream event classes are ignored.
    override fun <S : StreamEvent> on(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>) {
        if (event == ActiveVariantChange::class.java) {
            playbackQualityChangedEventListenerSet.add(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
        }
    }

    // Removes the callback from both the persistent and the one-time set.
    override fun <S : StreamEvent> off(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>) {
        if (event == ActiveVariantChange::class.java) {
            playbackQualityChangedEventListenerSet.remove(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
            playbackQualityChangedOneTimeEventListenerSet.remove(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
        }
    }

    // The one-time set is cleared after the next ActiveVariantChange dispatch.
    override fun <S : StreamEvent> once(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>) {
        if (event == ActiveVariantChange::class.java) {
            playbackQualityChangedOneTimeEventListenerSet.add(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
        }
    }

    // One-time sets are cleared after the next dispatch of that event type, so each callback added
    // here fires at most once.
    override fun <E : PlayerEvent> once(event: Class<E>, callback: EventListener<E>) {
        if (event == PlaybackStateChange::class.java) {
            playbackStateChangeOneTimeEventListenerSet.add(callback as EventListener<PlaybackStateChange>)
        } else if (event == ContentStateChange::class.java) {
            playbackContentStateChangeOneTimeEventListenerSet.add(callback as EventListener<ContentStateChange>)
        } else if (event == TimeDataChange::class.java) {
            playbackTimeDateChangeOneTimeEventListenerSet.add(callback as EventListener<TimeDataChange>)
        } else if (event == PlayerError::class.java) {
            playerErrorOneTimeEventListenerSet.add(callback as EventListener<PlayerError>)
        } else if (event == ContentError::class.java) {
            contentErrorOneTimeEventListenerSet.add(callback as EventListener<ContentError>)
        } else if (event == TimelineChange::class.java) {
            playbackTimelineChangeOneTimeEventListenerSet.add(callback as EventListener<TimelineChange>)
        } else if (event == TimelineEnded::class.java) {
            playbackTimelineEndedOneTimeEventListenerSet.add(callback as EventListener<TimelineEnded>)
        } else if (event == LiveEventEnded::class.java) {
            liveEventEndedOneTimeEventListenerSet.add(callback as EventListener<LiveEventEnded>)
        } else if (event == LoopingModeChange::class.java) {
            loopingModeChangeOneTimeEventListenerSet.add(callback as EventListener<LoopingModeChange>)
        }
    }

    // Removing from both sets means off also cancels a pending once registration.
    override fun <E : PlayerEvent> off(event: Class<E>, callback: EventListener<E>) {
        if (event == PlaybackStateChange::class.java) {
            playbackStateChangeEventListenerSet.remove(callback as EventListener<PlaybackStateChange>)
            playbackStateChangeOneTimeEventListenerSet.remove(callback as EventListener<PlaybackStateChange>)
        } else if (event == ContentStateChange::class.java) {
            playbackContentStateChangeEventListenerSet.remove(callback as EventListener<ContentStateChange>)
            playbackContentStateChangeOneTimeEventListenerSet.remove(callback as EventListener<ContentStateChange>)
        } else if (event == TimeDataChange::class.java) {
            playbackTimeDateChangeEventListenerSet.remove(callback as EventListener<TimeDataChange>)
            playbackTimeDateChangeOneTimeEventListenerSet.remove(callback as EventListener<TimeDataChange>)
        } else if (event == PlayerError::class.java) {
            playerErrorEventListenerSet.remove(callback as EventListener<PlayerError>)
            playerErrorOneTimeEventListenerSet.remove(callback as EventListener<PlayerError>)
        } else if (event == ContentError::class.java) {
            contentErrorEventListenerSet.remove(callback as EventListener<ContentError>)
            contentErrorOneTimeEventListenerSet.remove(callback as EventListener<ContentError>)
        } else if (event == TimelineChange::class.java) {
            playbackTimelineChangeEventListenerSet.remove(callback as EventListener<TimelineChange>)
            playbackTimelineChangeOneTimeEventListenerSet.remove(callback as EventListener<TimelineChange>)
        } else if (event == TimelineEnded::class.java) {
            playbackTimelineEndedEventListenerSet.remove(callback as EventListener<TimelineEnded>)
            playbackTimelineEndedOneTimeEventListenerSet.remove(callback as EventListener<TimelineEnded>)
        } else if (event == LiveEventEnded::class.java) {
            liveEventEndedEventListenerSet.remove(callback as EventListener<LiveEventEnded>)
            liveEventEndedOneTimeEventListenerSet.remove(callback as EventListener<LiveEventEnded>)
        } else if (event == LoopingModeChange::class.java) {
            loopingModeChangeEventListenerSet.remove(callback as EventListener<LoopingModeChange>)
            loopingModeChangeOneTimeEventListenerSet.remove(callback as EventListener<LoopingModeChange>)
        }
    }

    // Blocks until DESTROYED counts down destroyedLatch. That happens on the single executor
    // thread, so calling destroy from a task on that thread would wait forever.
    override fun destroy() {
        SDKPlayerLogger.log("destroy()")
        reportInteractionStop()
        if (isSequentialPlayerOperationEnabled) {
            playerDispatcher.dequeuePlayerAction(this)
        }
        // true selects DESTROYED instead of IDLE once unloading is done.
        doTriggerAsync(Triggers().Unload(null, true))

        // Wait until destroyed state is realized to complete destroy().
        destroyedLatch.await()
    }

    // Triggers are meant to run on the PlayerImpl executor; states also call this directly from
    // their enter methods, which already run there.
    override fun doTrigger(trigger: Trigger<Triggers.Type>): Boolean {
        Preconditions2.checkStateWeakly(
                Thread.currentThread().name.startsWith("PlayerImpl"),
                "doTrigger occurred off the PlayerImpl executor. Schedule this on the "
                        + "PlayerImpl executor or use doTriggerAsync.")
        return super.doTrigger(trigger)
    }

    // Callable from any thread: the trigger is queued and handled in posting order. If the
    // executor rejects the task after shutdown, it is only logged and the trigger is lost.
    fun doTriggerAsync(trigger: Trigger<Triggers.Type>) {
        postToExecutor(Runnable { this.doTrigger(trigger) })
    }

    /**
     * Updates the cached state for the event and notifies the listeners, unless the event
     * brings no change to the cached state.
     */
    fun <E : PlayerEvent> onPlayerEvent(
            playerEvent: E,
            playbackEventListenerSet: MutableSet<EventListener<E>>,
            playbackEventOneTimeListenerSet: MutableSet<EventListener<E>>) {
        // The cases match exact classes; other events, such as LiveEventEnded or TimelineEnded,
        // update no cache and are always dispatched.
        when (playerEvent.javaClass) {
            ContentStateChange::class.java -> {
                val playbackContentStateChange = playerEvent as ContentStateChange
                // A repeat of the same state and context is dropped, but Blocked always passes, so
                // a new block by the same players still reaches listeners.
                if ((playbackContentStateChange.contentState != ContentState.Blocked) &&
                        ((currentContentState == playbackContentStateChange.contentState) &&
                                (currentContentStateChangeContext == playbackContentStateChange.contentStateChangeContext))) {
                    PlayerDLog.logf("$playerImplLogPrefix:Ignoring ContentStateChangeEvent %s, there is no change in the current state", currentContentState)
                    return
                }

                // While the recap slate loop runs, Waiting events are ignored until the slate's
                // max display duration has elapsed.
                if (recapSlateLoopRunner?.isLooping == true && playbackContentStateChange.contentState == ContentState.Waiting) {
                    currentSlateModel?.run {
                        // Example: maxDisplayDurationInSeconds 10 gives 10000 ms; a Waiting event
                        // after 4000 ms of looping is dropped, one after 12000 ms goes through.
                        // With no slate model set the event passes.
                        val maxDurationInMilliseconds = maxDisplayDurationInSeconds * 1000L
                        if (maxDurationInMilliseconds > (recapSlateLoopRunner?.elapsedDurationInMs ?: 0L)) {
                            PlayerDLog.logf("$playerImplLogPrefix:Ignoring ContentStateChangeEvent %s during rapid recap looper, there is no change in the current state", currentContentState)
                            return
                        }
                    }
                }

                // The context is cached with the state, so the same state with a new context
                // counts as a change.
                currentContentState = playbackContentStateChange.contentState
                currentContentStateChangeContext = playbackContentStateChange.contentStateChangeContext
            }

            PlaybackStateChange::class.java -> {
                val playbackStateChange = playerEvent as PlaybackStateChange
                // Only a change of PlaybackState is delivered; two Playing events in a row reach
                // listeners once.
                if (currentPlaybackState == playbackStateChange.playbackState) {
                    PlayerDLog.logf("$playerImplLogPrefix:Ignoring PlaybackStateChangeEvent %s, there is no change in the current state", currentPlaybackState)
                    return
                }

                currentPlaybackState = playbackStateChange.playbackState
            }

            TimeDataChange::class.java -> {
                val timeDataChange = playerEvent as TimeDataChange
                // Events that change only the unit or playable range, with position and item index
                // the same, are dropped, and the cached TimeData keeps the old range.
                if (timeDataChange.timeData.currentPosition == currentTimeData.currentPosition &&
                        timeDataChange.timeData.currentTimelineItemIndex == currentTimeData.currentTimelineItemIndex) {
                    PlayerDLog.devf(
                            "$playerImplLogPrefix:Ignoring TimeDataChange, there is no change in the PlayerPosition: %s and TimelineItemIndex: %s",
                            currentTimeData.currentPosition,
                            currentTimeData.currentTimelineItemIndex
                    )
                    return
                }
                if (timeDataChange.timeData.currentTimelineItemIndex != currentTimeData.currentTimelineItemIndex) {
                    // log when we have timelineItemIndex update
                    PlayerDLog.logf(
                            "$playerImplLogPrefix:currentTimelineItemIndex updated from ${currentTimeData.currentTimelineItemIndex} to ${timeDataChange.timeData.currentTimelineItemIndex}"
                    )
                }
                currentTimeData = timeDataChange.timeData
            }
        }

        // Fire normal event handler.
        synchronized(playbackEventListenerSet) {
            // Iterates over a copy, so a callback may call on or off for this event without
            // disturbing the loop.
            for (playbackEventChangeCallback in Lists.newArrayList(playbackEventListenerSet.iterator())) {
                playbackEventChangeCallback.on(playerEvent)
            }
        }
        // Fire one time event handler.
        synchronized(playbackEventOneTimeListenerSet) {
            // Every one-time callback is called, then the set is cleared in the same synchronized
            // block.
            for (playbackEventChangeCallback in Lists.newArrayList(playbackEventOneTimeListenerSet.iterator())) {
                playbackEventChangeCallback.on(playerEvent)
            }
            playbackEventOneTimeListenerSet.clear()
        }
    }

    // Records the active video variant from ActiveVariantChange events whose variant is a
    // VideoVariant, then calls listeners. Unlike onPlayerEvent, repeats are not dropped.
    fun <S : StreamEvent> onStreamEvent(
            streamEvent: S,
            playbackQualityChangeEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<S>>,
            playbackQualityOneTimeChangeEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<S>>) {
        when (streamEvent) {
            is ActiveVariantChange -> {
                val variant = streamEvent.variant
                if (variant is VideoVariant) {
                    currentVideoQuality = variant
                }
            }
            else -> {}
        }

        synchronized(playbackQualityChangeEventListenerSet) {
            for (playbackQualityChangeEventListener in Lists.newArrayList(playbackQualityChangeEventListenerSet.iterator())) {
                playbackQualityChangeEventListener.on(streamEvent)
            }
        }
        synchronized(playbackQualityOneTimeChangeEventListenerSet) {
            for (playbackQualityChangeEventListener in Lists.newArrayList(playbackQualityOneTimeChangeEventListenerSet.iterator())) {
                playbackQualityChangeEventListener.on(streamEvent)
            }
            playbackQualityOneTimeChangeEventListenerSet.clear()
        }
    }

    /**
     * Handles a media error. A fatal error is reported to the error listeners and moves the player
     * to its error state. A non-fatal Sye error may make playback fall back to DASH; any other
     * non-fatal error is dropped.
     *
     * @param errorCode the enum class value that represents the error encountered
     */
    fun handleMediaError(errorCode: MediaErrorCode?) {
        // PlaybackErrorImpl.isErrorCodeFatal decides the split; a non-fatal code never reaches the
        // error listeners below.
        if (!PlaybackErrorImpl.isErrorCodeFatal(errorCode)) {
            // Counts as a Sye fallback case: UDP_BLOCKED, FALLBACK_MIDSTREAM, or any
            // SyeMediaErrorCode.
            val isSyeFallback = errorCode == SyeMediaErrorCodeExtra.UDP_BLOCKED ||
                    errorCode == SyeMediaErrorCodeExtra.FALLBACK_MIDSTREAM ||
                    errorCode is SyeMediaErrorCode

            // With no video specification this is false, so the forceDash reload below is not
            // taken.
            val isSingleView = videoSpecification?.multiviewType == MultiviewType.NONE

            // Server-side multiview has no fallback: the Sye error moves the player to ERROR
            // without any content state or error event.
            if (isSyeFallback && videoSpecification?.multiviewType == MultiviewType.SERVER_SIDE_MULTIVIEW) {
                PlayerDLog.logf("$playerImplLogPrefix:Sye Error. Not falling back due to Server Side Multiview")
                doTriggerAsync(Triggers().Error())
                return
            }

            // Example: a single-view SDK player hitting UDP_BLOCKED restarts the same content with
            // forceDash = true, while a player that is neither SDK nor Rothko UI only logs the
            // same error.
            if ((isSDKPlayer || isRothkoUI) && isSyeFallback && isSingleView) {
                SDKPlayerLogger.log("Falling back to DASH from Sye as a result of ${errorCode?.name}")
                val content = currentContent
                if (content != null) {
                    val fallbackContent = (content as ContentConfigData).copy(forceDash = true)
                    // unload queues its teardown first and start queues the reload after it, so
                    // the fallback content loads after the old presentation is gone.
                    unload()
                    start(fallbackContent, renderingConfig)
                } else {
                    PlayerDLog.errorf("$playerImplLogPrefix: Unable to fallback to DASH: currentContent is null")
                    unload()
                }
            } else {
                PlayerDLog.logf("$playerImplLogPrefix:Encountered a non-fatal error: %s, dropping the error.", errorCode?.name)
            }
            return
        }

        // Listeners see the Error content state before the error event itself.
        onPlayerEvent(
                PlayerEvent.ContentStateChange(ContentState.Error),
                playbackContentStateChangeEventListenerSet,
                playbackContentStateChangeOneTimeEventListenerSet
        )

        val error = PlaybackErrorImpl(errorCode, config.context)

        // PlayerError and ContentError keep separate caches and listener sets; any other type is
        // only logged, but the player still moves to ERROR.
        when (error.errorType) {
            ErrorType.PlayerError -> {
                currentPlayerError = error
                onPlayerEvent(
                        PlayerEvent.PlayerError(error),
                        playerErrorEventListenerSet,
                        playerErrorOneTimeEventListenerSet
                )
            }

            ErrorType.ContentError -> {
                currentContentError = error
                onPlayerEvent(
                        PlayerEvent.ContentError(error),
                        contentErrorEventListenerSet,
                        contentErrorOneTimeEventListenerSet
                )
            }

            else -> SDKPlayerLogger.warn("handleMediaError unknown errorType(%s)", error.errorType)
        }

        PlayerDLog.errorf("$playerImplLogPrefix:Encountered a fatal error: %s of type: %s", error, error.errorType.name)
        // Posted, so the events above are delivered before the state changes.
        doTriggerAsync(Triggers().Error())
    }

    /**
     * Reports a Play interaction, caused by autoplay if the current content is played as
     * autoplay, else by the customer.
     */
    fun reportInteractionPlay() {
        // With no current content the cause is Customer.
        val cause = if (currentContent?.playbackExperiences?.contains(PlaybackExperience.Autoplay) == true) {
            AloysiusInteractionReporter.Cause.Autoplay
        } else {
            AloysiusInteractionReporter.Cause.Customer
        }

        reportEvent(
                AloysiusInteractionReporter.Type.Play,
                cause
        )
    }

    // Only for SDK, Rothko UI or multiview players, and only when an interaction reporter exists;
    // marking the listener keeps PlayingState from reporting open again.
    private fun reportPlaybackOpen() {
        if (isSDKPlayer || isRothkoUI || isInMultiview()) {
            aloysiusInteractionReporter?.also {
                it.reportOpen(videoOptions?.clientId)
                videoPresentationEventListener?.onPlaybackOpenReported()
                PlayerDLog.logf("$playerImplLogPrefix:Logged Aloysius Sdk Playback event of type Open")
            }
        }
    }

    /**
     * Reports a Stop interaction by the customer. It is only reported once video rendering
     * settings were set on the presentation.
     */
    fun reportInteractionStop() {
        if (videoRenderingSettingsSetOnPresentation.get()) {
            reportEvent(AloysiusInteractionReporter.Type.Stop, AloysiusInteractionReporter.Cause.Customer)
        }
    }

    // Does nothing without an interaction reporter, which LOADING creates for a starting load or
    // onPrepared takes from the player.
    fun reportEvent(
            type: AloysiusInteractionReporter.Type,
            cause: AloysiusInteractionReporter.Cause? = null
    ) {
        aloysiusInteractionReporter?.also {
            it.reportEvent(
                    type,
                    AloysiusInteractionReporter.Source.PlayerSDK,
                    null,
                    cause
            )
            PlayerDLog.logf("$playerImplLogPrefix:Logged Aloysius Sdk Interaction of type $type, with Cause $cause")
        }
    }

    /**
     * Reports the playback exit once the playback open was reported, or reuses the watch
     * session id when the multiplayer state asks for it.
     */
    fun reportPlaybackExit() {
        // Reuse also needs shouldAllowWatchSessionIdReuse; without reuse, only SDK, Rothko UI or
        // multiview players report an exit.
        if (videoPresentationEventListener?.isPlaybackOpenReported() == true) {
            if ((innerPlayerConstraint.multiplayerState?.shouldReuseWatchSessionId == true) && shouldAllowWatchSessionIdReuse) {
                videoPresentationEventListener?.reuseWatchSessionId()
            } else if (isSDKPlayer || isRothkoUI || isInMultiview()) {
                // Without a playback reporter no exit is reported and the listener is not marked
                // as exit-reported.
                aloysiusPlaybackReporter?.also {
                    it.handlePlaybackStopEvent(null)
                    it.reportPlaybackExit(null)
                    videoPresentationEventListener?.onPlaybackExitReported()
                    PlayerDLog.logf("$playerImplLogPrefix:Logged Aloysius Sdk Playback event of type Exit")
                }
            }
        }
    }

    // Passes the buffer type and playhead position to the stall reporter of the video player's
    // aloysiusReporter; skipped without a real video player or without that reporter.
    private fun reportStallEvent(
            type: PlaybackBufferEventType,
            playbackEventContext: PlaybackEventContext,
            bufferingAnalysis: BufferingAnalysis?
    ) {
        // Uninitialized videoPlayer indicates we should skip metric logic that
        // uses videoPlayer internally.
        if (!checkVideoPlayerInitialized(false)) {
            PlayerDLog.warnf("$playerImplLogPrefix:reportStallEvent: Could not report stall event for type %s due to UninitializedVideoPlayer", type)
            return
        }

        val aloysiusReporter = videoPlayer.getPlaybackExperienceController().aloysiusReporter
        if (aloysiusReporter == null) {
            PlayerDLog.warnf("$playerImplLogPrefix:reportStallEvent: aloysiusReporter is null, cannot report stall event for type: %s", type)
            return
        }

        PlayerDLog.logf("$playerImplLogPrefix:reportStallEvent: reporting stall event of type: %s", type)

        aloysiusReporter.aloysiusStallEventReporter.reportStallEvent(
                type,
                bufferingAnalysis?.getBufferType(),
                playbackEventContext.playHeadPositionInMillis
        )
    }

    // After executor shutdown, execute throws RejectedExecutionException; the task is dropped and
    // only logged, naming the first caller outside PlayerImpl.
    private fun postToExecutor(command: Runnable) {
        try {
            executor.execute(command)
        } catch (e: RejectedExecutionException) {
            // Inner classes have their own class names, so a call from one of them is named as the
            // caller.
            val caller: StackTraceElement? = Throwable().stackTrace
                    .firstOrNull { it.className != this@PlayerImpl.javaClass.name }
            PlayerDLog.warnf("$playerImplLogPrefix: rejected execution exception; likely terminated. " +
                    "Caller=${caller?.className}.${caller?.methodName}")
        }
    }

    // Checks isShutdown first, so calling this from both onTerminated and DESTROYED is harmless.
    private fun shutdownPlayerExecutor() {
        if (!executor.isShutdown) {
            executor.shutdown()
        }
    }

    // One report per listed experience: Autoplay reports AUTO_PLAY and anything else
    // INTERACTION_PLAY. Example: [Autoplay, RapidRecap] reports AUTO_PLAY then INTERACTION_PLAY;
    // an empty list reports nothing.
    private fun reportPlaybackExperiences() {
        currentContent?.playbackExperiences?.forEach{
            val sessionInitType = if (it == PlaybackExperience.Autoplay) {
                SessionInitializationType.AUTO_PLAY
            } else {
                SessionInitializationType.INTERACTION_PLAY
            }
            PlayerDLog.logf("PlayerImpl report SessionInitType as $sessionInitType")
            aloysiusPlaybackReporter?.reportSessionInitType(sessionInitType)
        }
    }

    // Builds TimeData for a position and delivers it through onPlayerEvent. Outside ads the
    // position is made relative to main content by subtracting an ad offset; during an ad clip it
    // is made relative to the ad item's start. Nothing happens with no content loaded.
    private fun initializeTimeData(
            positionMs: Long = 0L,
            isSeek: Boolean = false
    ) {
        currentContent?.let {
            if (currentAdClip == null) {
                // Stored for getCurrentTimelineItemIndex and for reloading on a static constraint
                // change; the ad branch does not update it.
                currentPositionMs = positionMs
                // Held while the index is checked and the offset chosen; onSeekStart takes the
                // same lock first, so the two cannot interleave.
                synchronized(checkingTimeDataMutex) {
                    // Guards the items lookup below against an index past the end of the timeline.
                    if (getCurrentTimelineItemIndex().toInt() < currentTimeline.items.size) {
                        val currentItem = currentTimeline.items[getCurrentTimelineItemIndex().toInt()] as TimelineItemData
                        /*
                          The offset of the ad timeline item before the current item (or, on a seek,
                          before the item at the new position) is applied to the main content position.
                         */
                        if (getCurrentTimelineItemIndex() >= 0) {
                            // Raised again so the next getCurrentTimelineItemIndex call recomputes
                            // from the position just stored, or once from seekPosition while
                            // seekOverride is set.
                            updateCurrentTimelineItemIndex.set(true)
                            val timelineItemIndex = getTimelineItemIndex(getMainContentType(), positionMs)

                            // For a seek the offset comes from the item before the one at the new
                            // position; otherwise from the item before the current one. Example:
                            // timeline [ad, feature] with the position inside the feature gives
                            // index 1, so item 0 supplies the metadata.
                            val metadata = if(isSeek) {
                                val adInBreakIndex = timelineItemIndex.toInt() - 1
                                currentTimeline.items.getOrNull(adInBreakIndex)?.contentInfo?.metadata
                            } else {
                                val adInBreakIndex = getCurrentTimelineItemIndex().toInt() - 1
                                currentTimeline.items.getOrNull(adInBreakIndex)?.contentInfo?.metadata
                            }

                            // Only AdMetadata sets the offset; with no item before or other
                            // metadata, mainContentOffsetMs keeps its previous value. Example:
                            // offsetInMs 30000 and position 90000 give a reported position of
                            // 60000.
                            if (metadata is ContentMetadata.AdMetadata) {
                                mainContentOffsetMs = metadata.offsetInMs
                                adAwareContentOffsetMs = mainContentOffsetMs
                            }
                        }
                    }
                }

                val timeData: TimeData = TimeDataImpl(
                        getTimeUnit(),
                        synchronized(mainContentOffsetMsUpdateMutex) {
                            // With shouldExcludeOffsetForFeatureContent on, only an offset found
                            // in this same call is subtracted, since adAwareContentOffsetMs is
                            // zeroed after each event; otherwise the last stored
                            // mainContentOffsetMs keeps applying.
                            val offset = if (PlayerImplConfig.shouldExcludeOffsetForFeatureContent()) adAwareContentOffsetMs
                            else mainContentOffsetMs
                            positionMs - offset
                        },
                        getPlayableRange(),
                        getCurrentTimelineItemIndex()
                )

                onPlayerEvent(
                        PlayerEvent.TimeDataChange(timeData),
                        playbackTimeDateChangeEventListenerSet,
                        playbackTimeDateChangeOneTimeEventListenerSet
                )

                // Zeroed so that a later call that finds no AdMetadata subtracts nothing on this
                // path.
                adAwareContentOffsetMs = 0L
            } else if (getCurrentTimelineItemIndex().toInt() < currentTimeline.items.size) {
                val timeData: TimeData = TimeDataImpl(
                        getTimeUnit(),
                        (positionMs - ((currentTimeline.items[getCurrentTimelineItemIndex().toInt()] as TimelineItemData).absoluteStartTime ?: 0L)).coerceAtLeast(0L),
                        getPlayableRange(),
                        getCurrentTimelineItemIndex()
                )
                onPlayerEvent(
                        PlayerEvent.TimeDataChange(timeData),
                        playbackTimeDateChangeEventListenerSet,
                        playbackTimeDateChangeOneTimeEventListenerSet
                )
            }
        }
    }

    // Returns currentPlaybackResources when set; otherwise looks them up in the cache, then
    // fetches them if PlayerImplConfig allows, and stores the result. A null result is stored too,
    // so the next call tries again.
    private fun getPlaybackResources(): PlaybackResourcesInterface? {
        if (currentPlaybackResources != null) {
            return currentPlaybackResources
        }

        var playbackResources: PlaybackResourcesInterface? = null
        val videoSpecification = this.videoSpecification
        val currentContent = this.currentContent
        if (videoSpecification != null && currentContent != null) {
            // Use the client playback parameters of the current video specification
            val clientPlaybackParameters: ClientPlaybackParameters = videoSpecification.getClientPlaybackParameters()
            // The copy carries the client playback parameters of the current video specification
            // in place of the content's own.
            val contentConfig: ContentConfig = (currentContent as ContentConfigData).copy(clientPlaybackParameters = clientPlaybackParameters)

            val playbackResourcesData : PlaybackResourcesData = getPlaybackResourcesData(contentConfig)
            // Cache only; the flags and CONTENT_CACHE session type match those UNLOADING uses to
            // remove VOD entries.
            playbackResources = PlaybackUtilsImpl.getPlaybackResourcesFromCache(
                contentConfig,
                null,
                playbackResourcesData.rendererSchemeType,
                playbackResourcesData.playbackExperiences,
                true,
                false,
                ConsumptionType.Streaming,
                ContentSessionType.CONTENT_CACHE,
                false
            )

            // The fetch runs only when the cache missed and the config allows it.
            if (playbackResources == null && PlayerImplConfig.shouldCallPrsForTimeline()) {
                PlayerDLog.logf("$playerImplLogPrefix Unable to get playabck resources from cache. Calling PRS")
                playbackResources = PlaybackUtilsImpl.getPlaybackResources(
                    contentConfig,
                    null,
                    playbackResourcesData.rendererSchemeType,
                    playbackResourcesData.playbackExperiences,
                    true,
                    false,
                    ConsumptionType.Streaming,
                    ContentSessionType.CONTENT_CACHE,
                    false
                )
            }

            if (playbackResources == null) {
                PlayerDLog.errorf(
                    "$playerImplLogPrefix Failed getting PRS resources for timeline metadata"
                )
            }

            this.currentPlaybackResources = playbackResources
        } else {
            PlayerDLog.errorf(
                "$playerImplLogPrefix video spec or content config is null, unable to populate timeline metadata"
            )
        }
        return playbackResources
    }

    // Receives positions from the video player and hands them to initializeTimeData.
    inner class PlaybackTimeDataChangeEventListenerImpl : PlaybackTimeDataEventListener {
        override fun onTimeDataChange(currentPositionInMs: Long) {
            initializeTimeData(currentPositionInMs)
        }
    }

    // RECAP items are matched by position, the same way as FEATURE items, in getTimelineItemIndex.
    private fun getMainContentType(): ContentType {
        // If it is in rapid recap, always main content is in recap timeline
        if (isInRapidRecap()) {
            return ContentType.RECAP
        }

        return ContentType.FEATURE
    }

    // Rapid recap always uses content milliseconds; otherwise the video type decides.
    // initializeTimeData calls this only inside currentContent?.let, which is what the !! relies
    // on.
    private fun getTimeUnit(): TimeUnit {
        if (isInRapidRecap()) {
            return TimeUnit.CONTENT_MILLIS
        }

        return currentContent!!.videoType.timeUnit
    }

    // Finds the item index for a content type. FEATURE and RECAP items match by position within
    // [start, end), preferring absolute times and treating a missing bound as open; other types
    // match adId against the item's titleId, ignoring case. The index counts every item, matching
    // or not.
    fun getTimelineItemIndex(contentType: ContentType,
                             currentPosition: Long,
                             adId: String? = null): Long {
        var index: Long = 0
        for (timelineItem in currentTimeline.items) {
            if (timelineItem.contentInfo.contentType
                == contentType) {
                // main
                if (contentType == ContentType.FEATURE || contentType == ContentType.RECAP) {
                    val timelineItemData = timelineItem as? TimelineItemData
                    val startTime = timelineItemData?.absoluteStartTime ?: timelineItem.startTime
                    val endTime = timelineItemData?.absoluteEndTime ?: timelineItem.endTime
                    // Example: items [ad 0-30000, feature 30000-90000]; position 30000 returns 1,
                    // while 90000 matches nothing and falls through to the time data's index.
                    if (currentPosition >= (startTime
                            ?: Long.MIN_VALUE) && currentPosition < (endTime
                            ?: Long.MAX_VALUE)) {
                        return index
                    }
                } else if (adId != null && adId.equals(
                        timelineItem.contentInfo.titleId,
                        ignoreCase = true
                    )
                ) {
                    return index
                }
            }
            index += 1
        }
        // No matching item, fall back to the index of the current time data
        return currentTimeData.currentTimelineItemIndex
    }

    // Live content outside rapid recap gets an epoch-millisecond window from the controller;
    // everything else gets 0 to the player's duration in content milliseconds.
    private fun getPlayableRange(): PlayableRange {
        checkVideoPlayerInitialized()
        val isLiveTimeLine = currentContent?.videoType?.isLive == true && !isInRapidRecap()
        if (isLiveTimeLine) {
            val isRepositionInFro = videoPlayer is SyeVideoPlayer
            val playbackController = videoPlayer.getPlaybackExperienceController()
            var epochRangeStart =
                playbackController.getLiveTimeWindowStartMillis()
            val epochRangeEnd =
                playbackController.getLiveTimeWindowEndMillis()
            // Players other than SyeVideoPlayer narrow the window to the live event's look-back.
            // Example: window 1000000 to 5000000 with a look-back of 3600000 starts at
            // max(1000000, 1400000) = 1400000.
            if (!isRepositionInFro) {
                val liveData: LiveEventInfo? =
                    playbackController.getLiveEventInfo().orNull()
                if (liveData != null) {
                    epochRangeStart = maxOf(
                        epochRangeStart,
                        epochRangeEnd -
                            liveData.getLookBackDurationMillis(epochRangeEnd)
                    )
                }
            }
            return PlayableRangeData(
                TimeUnit.EPOCH_MILLIS,
                epochRangeStart, epochRangeEnd
            )
        }
        return PlayableRangeData(
            TimeUnit.CONTENT_MILLIS,
            0, videoPlayer.getDuration()
        )
    }

    // True only when videoPlayer is assigned and is not the UninitializedVideoPlayer that unload
    // installs. Otherwise it logs and returns false; with isFatal and
    // shouldReportUninitializedPlayerAsFatal both true it first raises MEDIA_EXCEPTION through
    // handleMediaError and reports it.
    private fun checkVideoPlayerInitialized(isFatal: Boolean = true): Boolean {
        val initialized: Boolean = this::videoPlayer.isInitialized

        if (initialized && videoPlayer !is UninitializedVideoPlayer) {
            return true
        }

        if (isFatal && shouldReportUninitializedPlayerAsFatal) {
            handleMediaError(StandardErrorCode.MEDIA_EXCEPTION)
            aloysiusErrorEventReporter?.reportError(
                "Uninitialized Player",
                "videoPlayer is initialized: $initialized",
                true,
                GenericMediaException(
                    UninitializedPropertyAccessException(
                        "videoPlayer is in an uninitialized state"
                    ), StandardErrorCode.MEDIA_EXCEPTION
                )
            )
        }

        PlayerDLog.warnf("$playerImplLogPrefix: videoPlayer is in an uninitialized state")
        return false
    }

    // CREATE needs a parent view, and ATTACH a parent view and a playback surface; AUDIO_ONLY
    // needs neither. Failures throw GenericMediaException, which updateRenderingConfig passes on
    // to its callers.
    private fun validateRenderingConfig(
        renderingConfig: RenderingConfig
    ) {
        when (renderingConfig.surfaceHandlingMode) {
            SurfaceHandlingMode.CREATE -> {
                if (renderingConfig.parentView == null) {
                    PlayerDLog.errorf(
                        "Cannot create surface without parent view"
                    )
                    throw GenericMediaException(
                        UninitializedPropertyAccessException(
                            "Cannot create surface without parent view"
                        ), StandardErrorCode.MEDIA_EXCEPTION
                    )
                }
            }
            SurfaceHandlingMode.ATTACH -> {
                if (renderingConfig.parentView == null) {
                    PlayerDLog.errorf(
                        "Cannot attach surface without parent view"
                    )
                    throw GenericMediaException(
                        UninitializedPropertyAccessException(
                            "Cannot attach surface without parent view"
                        ), StandardErrorCode.MEDIA_EXCEPTION
                    )
                }

                if (renderingConfig.playbackSurface == null) {
                    PlayerDLog.errorf(
                        "Cannot attach surface without playback surface"
                    )
                    throw GenericMediaException(
                        UninitializedPropertyAccessException(
                            "Cannot attach surface without playback surface"
                        ), StandardErrorCode.MEDIA_EXCEPTION
                    )
                }
            }
            else -> {}
        }
    }

    // Makes the presentation current, takes its player, and applies the stored zoom level and
    // stream intent.
    private fun setPresentationAndAttachListeners(
        presentation: VideoPresentation
    ) {
        videoPresentation = presentation
        videoPlayer = videoPresentation!!.player
        PlayerDLog.logf(
            "$playerImplLogPrefix: Setting presentation to $videoPresentation, player to $videoPlayer")
        // apply the stored zoom level and stream intent from the values used before
        // presentation created
        applyZoomLevel(zoomLevelInternal)
        applyStreamIntent(streamIntentInternal)

        // for Rothko/SF Player & multiview
        if (isRothkoUI || isSDKPlayer || isInMultiview()) {
            // Only SDK, Rothko UI and multiview players attach these listeners; other players get
            // no state, buffer, time or ad events from here.
            val adPresentation: AdEnabledVideoPresentation? = videoPresentation as? AdEnabledVideoPresentation
            // A new listener instance each time; an older one, still registered on an earlier
            // presentation, finds it is no longer adPlanUpdateListener and ignores its callbacks.
            adPlanUpdateListener = PlaybackAdPlanUpdateListener()
            adPresentation?.addAdPlanUpdateListener(adPlanUpdateListener as PlaybackAdPlanUpdateListener)
            adPresentation?.addAdEventListener(PlaybackAdEventListener())
            videoPlayer.addListener(PlaybackStateEventListenerImpl())
            videoPlayer.addListener(PlaybackContentStateChangeEventListenerImpl())
            videoPlayer.addListener(PlaybackSessionBufferEventListenerImpl())
            videoPlayer.addListener(PlaybackAudioTrackChangeListenerImpl())
            videoPlayer.addListener(PlaybackTimeDataChangeEventListenerImpl())
            videoPlayer.addListener(LiveEventStateListenerImpl())
        }
        // A fresh presentation has not terminated, so DESTROYED waits for its onTerminated before
        // the executor is shut down.
        onVideoPresentationTerminated = false
    }

    private fun isInMultiview(): Boolean {
        // Any multiplayer state in the constraint counts as multiview here, whatever its
        // experience type.
        return playerConstraint.multiplayerState != null
    }

    // Decided by the current content's playback experiences; false with no content.
    private fun isInRapidRecap(): Boolean {
        val isInRapidRecap = currentContent?.playbackExperiences?.contains(
            PlaybackExperience.RapidRecap
        ) ?: false
        return isInRapidRecap
    }

    // Hands the rendering settings to the presentation once per presentation through the
    // compareAndSet, but starts the player on every call; UnloadingState resets the flag.
    internal fun setRenderingSettingsAndStartPlayback() {
        if ((isRothkoUI || isSDKPlayer || isInMultiview()) &&
            videoRenderingSettingsSetOnPresentation.compareAndSet(false, true)
        ) {
            videoPresentation?.setRenderingSettings(videoRenderingSettings)
        }
        videoPlayer.start()
        // Only UIPlayerV2 players report to the dispatcher; the result is not checked here.
        dispatchPlayerToPool(PlayerState.Playing, playerId, this.currentContent)
    }

    // Called from UnloadingState each time loaded content is torn down.
    private fun terminatePlayerFeatures() {
        playerFeatures.forEach { playerLifecycle -> playerLifecycle.onTerminate() }
    }

    // Called once, from DestroyedState.
    private fun destroyPlayerFeatures() {
        playerFeatures.forEach { playerLifecycle -> playerLifecycle.onDestroy() }
    }

    // Collects what a playback resources request needs. VOD gets audio track ids from the stream
    // preferences and no language; live gets an empty id list and a language from the preferences.
    // Playback experiences are filtered through the current constraint.
    private fun getPlaybackResourcesData (content: ContentConfig) : PlaybackResourcesData {
        val streamMatchers: List<AudioStreamMatcher> = streamFeature.audioStreamPreferences
        val audioTrackIds: ImmutableList<String>? = if (!content.videoType.isLive) this.mtaUtils.generateAudioTrackIdsFromStreamMatchers(streamMatchers) else ImmutableList.of()
        val initialAudioTrackId: String? = this.mtaUtils.getInitialAudioTrackId(content, audioTrackIds!!)
        val audioTrackLanguage: String? = if (content.videoType.isLive) this.mtaUtils.generateLiveAudioLanguageFromAudioStreamMatchers(streamMatchers) else null
        val schemeType: RendererSchemeType = PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(null, null).schemeType
        val limitToAvc = this.innerPlayerConstraint.staticConstraint.limitToAVC
        return PlaybackResourcesData(
            content,
            audioTrackIds,
            initialAudioTrackId,
            audioTrackLanguage,
            schemeType,
            limitToAvc,
            VideoSpecUtil.sanitizePlaybackExperiencesWithConstraint(content.playbackExperiences,
                this.innerPlayerConstraint)
        )

    }

    inner class IdleState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.IDLE) {
        /**
         * Only clears isPlaying; teardown has already happened in UNLOADING.
         */
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            isPlaying.set(false)
        }
    }

    // Evicts cached playback resources for the content. Live content clears both the STREAMING and
    // the LIVE_CACHE entries; VOD clears the CONTENT_CACHE entry.
    private fun removeFromForwardingPlaybackResourcesCache(playbackResourcesData: PlaybackResourcesData) {
        val content = playbackResourcesData.content
        val audioId = playbackResourcesData.initialAudioTrackId
        val schemeType = playbackResourcesData.rendererSchemeType

        if (content.videoType.isLive) {
            // Live rapid recap on UIPlayerV2 keeps its entries.
            if (isUIPlayerV2 && isInRapidRecap()) {
                return
            }
            PlaybackUtilsImpl.removePlaybackResourcesFromCache(
                content,
                audioId,
                schemeType,
                playbackResourcesData.playbackExperiences,
                true,
                true,
                ConsumptionType.Streaming,
                ContentSessionType.STREAMING,
                playbackResourcesData.forceAVC
            )
            PlaybackUtilsImpl.removePlaybackResourcesFromCache(
                content,
                audioId,
                schemeType,
                playbackResourcesData.playbackExperiences,
                true,
                false,
                ConsumptionType.Streaming,
                ContentSessionType.LIVE_CACHE,
                playbackResourcesData.forceAVC
            )
        } else {
            PlaybackUtilsImpl.removePlaybackResourcesFromCache(
                content,
                audioId,
                schemeType,
                playbackResourcesData.playbackExperiences,
                true,
                false,
                ConsumptionType.Streaming,
                ContentSessionType.CONTENT_CACHE,
                playbackResourcesData.forceAVC
            )
        }
    }

    // Only UIPlayerV2 players use the dispatcher; other players, and calls with no content, count
    // as dispatched. A false result in LOADING moves the player to BLOCKED.
    private fun dispatchPlayerToPool(
        playerState: PlayerState,
        playerId: String,
        contentConfig: ContentConfig?
    ): Boolean {

        if (!isUIPlayerV2) {
            return true
        }

        return contentConfig?.let {
            playerDispatcher.dispatch(this, playerState, playerId, it)
        } ?: true
    }

    // Queues an Unload naming the new content, then a Load without rendering config;
    // UnloadingState skips teardown when the new content equals what is loaded.
    internal fun loadAction(
        content: ContentConfig,
        renderingConfig: RenderingConfig?
    ) {
        doTriggerAsync(Triggers().Unload(content, false))
        doTriggerAsync(Triggers().Load(content, null))
    }

    // Queues Unload, Load and Play in that order on the single executor thread. The Load carries
    // the rendering config, the start flag and the stored callback.
    internal fun startAction(
        content: ContentConfig,
        renderingConfig: RenderingConfig?
    ) {
        doTriggerAsync(Triggers().Unload(content, false))
        doTriggerAsync(Triggers().Load(content, renderingConfig, true, cachedPresentationCallback))
        doTriggerAsync(Triggers().Play())
    }

    // Replaces any existing slate loop with a new one that ticks at the configured interval.
    // Seconds become milliseconds: a minimum of 5 seconds is 5000 ms.
    private fun startRecapSlateLoopRunner(
        slateModel: ContentMetadata.SlateModel,
        minSlatePlayBackTimeInSeconds: Int,
        maxWaitingOnDrmTimeInSeconds: Int
    ) {
        val minSlatePlayBackTimeInMs = minSlatePlayBackTimeInSeconds * 1000L
        val checkForPlayerStateLoopIntervalInMillis =
            PlayerImplConfig.getRecapSlateLoopRunnerIntervalInMs()

        val maxWaitingOnDrmTimeInMs = maxWaitingOnDrmTimeInSeconds * 1000L
        recapSlateLoopRunner?.stop()
        recapSlateLoopRunner = null
        recapSlateLoopRunner = CoroutineLoopRunner(
            checkForPlayerStateLoopIntervalInMillis,
            "RecapSlateLooperPlayerImpl",
            block = { _, elapsedTimeMs ->
                runRecapSlateLoopIteration(maxWaitingOnDrmTimeInMs, minSlatePlayBackTimeInMs, elapsedTimeMs)
            }
        )
        recapSlateLoopRunner?.start()
    }

    // Example: elapsed 6000 with a minimum of 5000, content ready after the slate and state
    // Playing gives true; elapsed 4000 gives false whatever else holds.
    internal fun isPlayerPlayingAndPrepared(elapsedTimeMs: Long, minDurationInMs: Long): Boolean =
        elapsedTimeMs >= minDurationInMs && isContentAfterSlateReady.get() &&
            currentPlaybackState == PlaybackState.Playing

    // Unlike isPlayerPlayingAndPrepared, only the elapsed minimum and isPlaying are checked.
    internal fun canSetRenderingSettings(elapsedTimeMs: Long, minDurationInMs: Long): Boolean =
        elapsedTimeMs >= minDurationInMs && isPlaying.get()

    inner class ErrorState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.ERROR) {
        // Clears isPlaying and reports Error to the dispatcher; the presentation stays as it is
        // until an unload.
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            isPlaying.set(false)
            dispatchPlayerToPool(PlayerState.Error, playerId, currentContent)
        }
    }

    inner class DestroyedState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.DESTROYED) {

        override fun enter(trigger: Trigger<Triggers.Type>?) {
            // Reached only through UNLOADING's Destroy trigger; any other trigger logs and returns
            // without touching the latch.
            val destroyTrigger =
                trigger as? Triggers.Destroy ?: run {
                    PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Destroy")
                    return
                }

            PlayerDLog.logf(
                "$playerImplLogPrefix: Rothko player entered Destroyed state. Dropping all further calls to the player"
            )
            isPlaying.set(false)
            // Later starts cannot reuse a callback from before the destroy.
            cachedPresentationCallback = null
            // Stops connectivity callbacks that init registered.
            networkConnectionManager.unregisterListener(connectivityChangeListener)

            // Without a listener no exit is reported, since null == false is false.
            if (videoPresentationEventListener?.isPlaybackExitReported() == false) {
                reportPlaybackExit()
            }

            // Each set is locked while it is cleared, so a dispatch running on a synchronized set
            // finishes first.
            eventListenerSetSet.forEach {
                synchronized(it) { it.clear() }
            }

            // Clear all user watch session ids for SDK or Rothko UI players when configured to do so
            if ((isSDKPlayer || isRothkoUI) &&
                AloysiusConfig.getInstance().shouldClearAllUserWatchSessionIdAtDestroy()
            ) {
                UserWatchSessionIdManager.getInstance().clearAll()
            }
            // Features get onDestroy after listeners are gone, so nothing they emit reaches old
            // listeners.
            destroyPlayerFeatures()

            // The player executor is only shut down here once the video presentation has terminated
            if (onVideoPresentationTerminated) {
                PlayerDLog.logf("$playerImplLogPrefix: Shutting down player executor in destroyed state.")
                shutdownPlayerExecutor()
            }
            // Releases destroy(); the steps above are done before the caller returns.
            destroyedLatch.countDown()
        }
    }

    inner class BlockedState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.BLOCKED) {

        override fun enter(trigger: Trigger<Triggers.Type>?) {
            val blockTrigger =
                trigger as? Triggers.Block ?: run {
                    PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Block")
                    return
                }

            // The ids come from the dispatcher's getBlockingPlayers call in LOADING or from
            // whoever sent the Block.
            PlayerDLog.warnf("$playerImplLogPrefix:Player is blocked by players: ${blockTrigger.blockingPlayerIds}")
            dispatchPlayerToPool(PlayerState.Blocked, playerId, currentContent)
            // Delivered even if Blocked is already current, since onPlayerEvent never drops
            // Blocked.
            onPlayerEvent(
                PlayerEvent.ContentStateChange(
                    ContentState.Blocked,
                    ContentStateChangeContext(blockTrigger.blockingPlayerIds)
                ),
                playbackContentStateChangeEventListenerSet,
                playbackContentStateChangeOneTimeEventListenerSet
            )
            // An empty blocking list is reported as a non-fatal error, but the player still stays
            // BLOCKED.
            if (blockTrigger.blockingPlayerIds.isEmpty()) {
                aloysiusErrorEventReporter?.reportError(
                    "Player Blocked",
                    "blockingPlayerIds is empty",
                    false,
                    PlaybackException(
                        PlaybackException.PlaybackError.PLAYER_BLOCKED,
                        "Player enters BlockedState with empty blockingPlayerIds"
                    )
                )
            }
        }
    }

    /**
     *  Notifies live event end listeners unless several streams of a server side multiview are still active.
     */
    inner class LiveEventStateListenerImpl : LiveEventStateListener {
        /**
         * Example: a server-side multiview with 3 active streams skips the end event; with 1
         * stream, or any count outside server-side multiview, listeners are called.
         */
        override fun onEventEnd() {
            val multiPlayerState = innerPlayerConstraint.multiplayerState
            val activeStreamCount = multiPlayerState?.activeStreamCount ?: 0
            if (activeStreamCount >= 2) {
                val multiviewType = videoSpecification?.multiviewType
                if (multiviewType == MultiviewType.SERVER_SIDE_MULTIVIEW) {
                    PlayerDLog.logf("Skipping the stream end event due to number of active stream counts: $activeStreamCount")
                    return
                }
            }
            PlayerDLog.logf("Stream end event triggered")
            onPlayerEvent(
                PlayerEvent.LiveEventEnded,
                liveEventEndedEventListenerSet,
                liveEventEndedOneTimeEventListenerSet
            )
        }
    }

    /**
     *  Ad playback controls acting on the current ad clip.
     */
    inner class AdPlayerFeatureImpl : AdPlayerFeature {
        /**
         * Does nothing outside an ad clip. Otherwise the presentation skips the clip if it
         * supports ads, and a Play trigger is queued.
         */
        override fun skip() {
            SDKPlayerLogger.log("$playerImplLogPrefix:AdPlaybackFeature.skip()")
            if (currentAdClip != null) {
                (videoPresentation as? AdEnabledVideoPresentation)?.skipCurrentAdClip()
                doTriggerAsync(Triggers().Play())
            }
        }

        override fun addToWatchlist() {
            SDKPlayerLogger.log("$playerImplLogPrefix:AdPlaybackFeature.addToWatchlist()")
            // Nothing is sent outside an ad clip.
            currentAdClip?.sendAddToWatchListClickedEvent()
        }

        override fun reportEvent(event: AdEvent) {
            SDKPlayerLogger.log("$playerImplLogPrefix:AdPlaybackFeature.reportEvent(%s)", event)
            // Only CLICK_THROUGH is forwarded; other events are only logged.
            when (event) {
                AdEvent.CLICK_THROUGH -> {
                    currentAdClip?.sendInfoUrlClickedEvent()
                }
                else -> {}
            }
        }
    }

    override fun doVerboseLogging(): Boolean = true

    // Handles a load trigger: prepares the content, its playback resources and its presentation
    inner class LoadingState : PlayerFeatureState(this@PlayerImpl, PlayerFeatureState.Type.LOADING) {
        /**
         * Prepares the requested content; when the trigger carries the start flag it also builds
         * the presentation now and reports play and open, otherwise it asks the cache to prepare
         * one in the background.
         */
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            val loadTrigger = trigger as? Triggers.Load
                ?: return PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Load")

            // Different content clears the previous content's fatal flag, so PlayingState can
            // start again.
            if (loadTrigger.content != currentContent) {
                hasFatalErrorBeenReported.set(false)
            }
            // On UIPlayerV2 the dispatcher may refuse; doTrigger then runs on this thread and
            // moves the machine straight to BLOCKED.
            val dispatched = dispatchPlayerToPool(PlayerState.Loading, this@PlayerImpl.playerId, loadTrigger.content)
            if (!dispatched) {
                // Block on the players that keep this one out of the pool
                val blocked = playerDispatcher.getBlockingPlayers(loadTrigger.content)
                doTrigger(Triggers().Block(blocked))
                return
            }

            // Autoplay content sets the Autoplay stream intent, which is applied once a
            // presentation is attached.
            if (loadTrigger.content.playbackExperiences.contains(PlaybackExperience.Autoplay)) {
                streamIntent = StreamIntent.Autoplay
            }
            // Points reporting at the listener still in place from before; it is replaced further
            // down once this load has its own.
            val eventReporter = videoPresentationEventListener as? PlaybackReportingEventListener
            reportingFeature.setPlaybackEventReportingListener(eventReporter)
            // Report the exit of the previous playback
            if (loadTrigger.isFollowedByPlaybackStart) {
                // Only a load that starts playback closes the previous playback's reporting here.
                val vpel = videoPresentationEventListener
                if (vpel != null && !vpel.isPlaybackExitReported()) {
                    reportPlaybackExit()
                }
            }
            // Set the new rendering config
            try {
                // A failure means the rendering config cannot produce a surface, which is fatal in
                // this state.
                loadTrigger.renderingConfig?.let { updateRenderingConfig(it) }
            } catch (exp: MediaException) {
                handleMediaError(exp.errorCode.externalCode)
                //Log metric
                aloysiusErrorEventReporter?.reportError(
                    "Playback surface operation failure",
                    "RenderingConfig has uninitialized property in ${loadTrigger.renderingConfig?.surfaceHandlingMode} mode",
                    true, exp
                )
                return
            }

            val oldContent = loadTrigger.content
            // May strip the playback envelope; the sanitized copy is what becomes currentContent.
            val tempFixedContent = sanitizePlaybackEnvelopeUsage(oldContent as ContentConfigData)

            // Live and trailer content never play from a download; for others, a matching offline
            // download supplies the storage path.
            val matchingDownload = if (tempFixedContent.videoType.isLive || tempFixedContent.videoType.isTrailer) null else downloadManager.getOfflineDownloadIfPresent(tempFixedContent.titleId, tempFixedContent.sessionContext).orNull()

            // downloadIsReadyToWatch has already raised the media error when it returns false.
            if (matchingDownload != null && !downloadIsReadyToWatch(matchingDownload, tempFixedContent)) {
                return
            }

            val storagePath = matchingDownload?.storagePath

            // New options, resources, specification and listener are built only when content or
            // storage path differ from what is loaded; otherwise the existing ones are reused.
            if (tempFixedContent != currentContent || storagePath != currentStoragePath) {
                // Cleared so that reporters for this content are created below or taken from the
                // player in onPrepared.
                aloysiusPlaybackReporter = null
                aloysiusInteractionReporter = null
                aloysiusErrorEventReporter = null
                aloysiusMicroTraceReporter = null
                videoOptions = videoSpecUtil.createVideoOptions(tempFixedContent, config.additionalConfigs.clientId)
                // update CMR custom metadata
                crashMetadataReporter?.reportCustomMetadata(mapOf(
                    crashMetadataReporter.clientIdKey to config.additionalConfigs.clientId.orEmpty(),
                    crashMetadataReporter.gtiKey to tempFixedContent.titleId,
                    crashMetadataReporter.streamTypeKey to tempFixedContent.videoType.name,
                ))
                val resourcesData = getPlaybackResourcesData(tempFixedContent)
                // Resources: the cached ones if present, a fetch now for live content, and null
                // for VOD, whose specification is built without them. run is inline, so the return
                // in the catch leaves enter.
                val playbackResources = run {
                    if (currentPlaybackResources != null) {
                        currentPlaybackResources
                    } else if (tempFixedContent.videoType.isLive) {
                        try {
                            PlaybackUtilsImpl.getPlaybackResources(
                                tempFixedContent,
                                resourcesData.initialAudioTrackId,
                                resourcesData.rendererSchemeType,
                                VideoSpecUtil.sanitizePlaybackExperiencesWithConstraint(tempFixedContent.playbackExperiences, innerPlayerConstraint),
                                /*ignoreMissingSlates=*/true,
                                /*ignoreMultiAudioLanguageCheck*/true,
                                consumptionType = ConsumptionType.Streaming,
                                contentSessionType = ContentSessionType.STREAMING,
                                forceAVC = innerPlayerConstraint.staticConstraint.limitToAVC
                                )
                        } catch (exp: MediaException) {
                            handleMediaError(exp.errorCode.externalCode)
                            return
                        }
                    } else {
                        null
                    }
                }
                currentPlaybackResources = playbackResources
                // Needs both a multiplayer state and the server config: CLIENT_SIDE and
                // SERVER_SIDE map to their multiview kinds, anything else to NONE.
                val multiViewType = when {
                    // Client Side Only
                    (innerPlayerConstraint.multiplayerState != null && MultiViewServerConfig.multiviewType == com.amazon.video.sdk.player.multiview.MultiviewType.CLIENT_SIDE) -> {
                        MultiviewType.CLIENT_SIDE_MULTIVIEW
                    }
                    // Server Side Only
                    (innerPlayerConstraint.multiplayerState != null && MultiViewServerConfig.multiviewType == com.amazon.video.sdk.player.multiview.MultiviewType.SERVER_SIDE) -> {
                        MultiviewType.SERVER_SIDE_MULTIVIEW
                    }
                    // Not in multiview
                    else -> {
                        MultiviewType.NONE
                    }
                }
                try {
                    videoSpecification = videoSpecUtil.createVideoSpec(
                        tempFixedContent,
                        /*customizedRate = */ null,
                        resourcesData.preferredAudioStreams,
                        resourcesData.initialAudioTrackId,
                        playbackResources,
                        multiViewType,
                        liveAudioLanguage = resourcesData.liveAudioLanguage,
                        constraint = innerPlayerConstraint,
                        showFirstFrameOnLoad = config.additionalConfigs.showFirstFrameOnLoad,
                    )
                } catch (exp: PlaybackException) {
                    // The inner handleMediaError: a multiview Sye URL error gets extra reporting
                    // before the normal error path.
                    handleMediaError(exp, tempFixedContent, loadTrigger.isFollowedByPlaybackStart)
                    return
                }
                // A new listener per content; older listeners ignore their callbacks once this one
                // replaces them.
                videoPresentationEventListener = PlayerVideoPresentationEventListener( tempFixedContent)
            }
            // Set before any reporting or presentation work below, which reads currentContent.
            currentContent = tempFixedContent
            currentStoragePath = storagePath
            if (currentStoragePath == null) {
                SDKPlayerLogger.log("The current content is not downloaded")
            } else {
                SDKPlayerLogger.log("The current content has been downloaded")
            }
            reportingFeature.setCurrentContentConfig(tempFixedContent)
            val vpel = videoPresentationEventListener as? PlaybackReportingEventListener
            if (vpel != null) {
                reportingFeature.setPlaybackEventReportingListener(vpel)
            }
            // Play and open are reported only for a load that starts playback.
            if (loadTrigger.isFollowedByPlaybackStart) {
                // Reporters still set from the current playback are re-used; only a new playback gets a new one.
                if (aloysiusInteractionReporter == null) {
                    // Marks the reporter as client-side multiview only when both multiview checks
                    // hold.
                    val isMvCSV = isInMultiview() && (videoSpecification?.multiviewType == MultiviewType.CLIENT_SIDE_MULTIVIEW)
                    val interactionReporter = mediaSystem.playbackMediaEventReportersFactory
                        .createInteractionReporter(tempFixedContent.titleId, isMvCSV, tempFixedContent.videoType.isTrailer)
                    reportingFeature.setInteractionReporter(interactionReporter!!)
                    aloysiusInteractionReporter = interactionReporter
                }
                reportInteractionPlay()
                // Report playback open event
                if (videoPresentationEventListener?.isPlaybackOpenReported() == false) {
                    reportPlaybackOpen()
                    // Multiplayer enter is reported with the open and flagged, so PlayingState and
                    // the Sye error path do not report it again.
                    if (innerPlayerConstraint.multiplayerState != null) {
                        reportOnMultiplayerStateChange(null, innerPlayerConstraint.multiplayerState)
                        isMultiplayerOpenReported.set(true)
                    }
                }
            }
            // Created once per content and kept by onPrepared, so the trace started below is
            // stopped on the same reporter.
            if (aloysiusMicroTraceReporter == null) {
                aloysiusMicroTraceReporter = mediaSystem.playbackMediaEventReportersFactory.createAloysiusMicroTraceReporter()
            }
            // The start is sent once, until onPrepared sends the stop and clears this flag again.
            if (!isStartMicroTraceCalled.getAndSet(true)) {
                // Set default micro trace event context
                aloysiusMicroTraceReporter?.setMediaEventContext(
                    MediaEventContext.createMediaEventContext(
                        tempFixedContent.titleId,
                        playerId,
                        isInMultiview() && (videoSpecification?.multiviewType == MultiviewType.CLIENT_SIDE_MULTIVIEW),
                        tempFixedContent.videoType.isTrailer
                    )
                )
                //Report micro trace event on player init
                aloysiusMicroTraceReporter?.onMicroTraceEventStart(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                    null,
                    null,
                    null
                )
            }
            // A starting load gets its presentation synchronously; a plain load prepares one in
            // the background.
            if (loadTrigger.isFollowedByPlaybackStart) {
                try {
                    currentContent?.let { content ->
                        // Show the intro slate when rapid recap is on
                        if (content.playbackExperiences.contains(PlaybackExperience.RapidRecap) &&
                            isUIPlayerV2) {
                            // Only a slate of type Intro starts the slate loop; without one the
                            // content loads as usual.
                            currentPlaybackResources?.slates?.let { slates ->
                                slates.find { it.type.orNull() == SlateType.Intro }?.let { slateModel ->
                                    val recapConfig = RapidRecapConfig.getInstance()

                                    currentSlateModel = slateModel
                                    // Uses the slate's URL when present, else the configured
                                    // fallback; the fallback URL is passed alongside either way.
                                    val introSlateModel = ContentMetadata.SlateModel(
                                        slateModel.url.orNull() ?: recapConfig.introSlateFallbackUrl,
                                        recapConfig.introSlateFallbackUrl,
                                    )
                                    val slateContentStateChangeContext = ContentStateChangeContext(slateModel = introSlateModel)
                                    // Use the waiting state to put the intro slate on screen
                                    onPlayerEvent(
                                        PlayerEvent.ContentStateChange(ContentState.Waiting, slateContentStateChangeContext),
                                        playbackContentStateChangeEventListenerSet,
                                        playbackContentStateChangeOneTimeEventListenerSet
                                        )

                                    // Use a runner to loop the rendering of the intro slate
                                    startRecapSlateLoopRunner(
                                        introSlateModel,
                                        slateModel.minDisplayDurationInSeconds,
                                        slateModel.maxDisplayDurationInSeconds)
                                }
                            }
                        }
                    }

                    // Only try to re-use cached presentation if shouldReplayEventsForCachedPresentation is set to TRUE,
                    // not multiview, and callback not null
                    playlistFeature.registerStickyVideoPresentationEventListener(currentContent!!, videoPresentationEventListener!!)
                    // The listener is left out only when events will be replayed for a cached
                    // presentation with a callback outside multiview.
                    val vpl = if (shouldReplayEventsForCachedPresentation &&
                        loadTrigger.callback != null &&
                        !isInMultiview()
                        ) null else videoPresentationEventListener
                    cachedVideoPresentation = presentationCache.getPresentation(
                        this@PlayerImpl.videoSpecification!!,
                        videoOptions!!,
                        currentStoragePath,
                        videoRenderingSettings,
                        vpl,
                        playerId
                    )
                    // The callback gets the cached presentation as soon as it exists, before this
                    // state finishes.
                    loadTrigger.callback?.onCachedPresentationCreated(cachedVideoPresentation!!)
                } catch (ex: PrepareFailedException) {
                    // A preparation failure goes both to the error path and to the callback.
                    handleMediaError(ex.errorCode)
                    loadTrigger.callback?.onPresentationError(ex)
                    return
                }
                cachedVideoPresentation?.let { PlayerDLog.logf("$playerImplLogPrefix: Load Followed by Playback start. Using ${it.presentation}") }
                // Set synchronously, so onPrepared later finds a presentation and does not set it
                // again.
                setPresentationAndAttachListeners(cachedVideoPresentation!!.presentation)
            } else {
                // Without a start, preparation runs in the background and the presentation is
                // attached only in onPrepared.
                presentationCache.preparePresentationAsync(videoSpecification!!, videoOptions!!, currentStoragePath, videoRenderingSettings, videoPresentationEventListener, playerId)
            }

            // Loading never leaves isPlaying set; only PlayingState sets it.
            isPlaying.set(false)
        }


        /*
        Sanitization involves stripping the envelope if the config is not setup to support envelope
         */
        private fun sanitizePlaybackEnvelopeUsage(contentConfig: ContentConfig): ContentConfig {
            // When the no-op envelope refresher is allowed, the config passes through unchanged.
            return when {
                PlaybackConfig.getInstance().shouldAllowNoOpEnvelopeRefresher() -> {
                    contentConfig
                }
                // With an envelope but only the no-op validator, the envelope is stripped and
                // every other field kept.
                contentConfig.playbackEnvelope != null && (sdkConfig.playbackEnvelopeValidator is NoOpPlaybackEnvelopeValidator) -> {
                    val errorMessage =
                        "playbackEnvelope is not supported without supplying a PlaybackEnvelopeValidator. Stripping and routing to PRSv1"
                    PlayerDLog.errorf("$playerImplLogPrefix:$errorMessage")
                    contentConfig.asContentConfigData()
                }
                else -> {
                    contentConfig
                }
            }
        }

        // Copies the config without its playback envelope
        private fun ContentConfig.asContentConfigData() = ContentConfigData(
            playbackToken = playbackToken,
            titleId = titleId,
            position = position,
            videoType = videoType,
            dataPrivacy = dataPrivacy,
            clientPlaybackParameters = clientPlaybackParameters ?: ClientPlaybackParametersData.EMPTY,
            sessionContext = sessionContext,
            playbackEnvelope = null,
            doNotUseStoredAssets = doNotUseStoredAssets,
            showAds = showAds,
            forceDash = (this as ContentConfigData).forceDash,
            positionConfig = positionConfig,
            playbackExperiences = playbackExperiences,
            null,
            preserveCdnAffinity = preserveCdnAffinity
        )

        /**
         * Only MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE, with its config flag on, takes the extra
         * reporting path; both paths end in the outer handleMediaError.
         */
        private fun handleMediaError(exception: PlaybackException, contentConfig: ContentConfig, followedByPlaybackStart: Boolean) {
            if (exception.errorCode == PlaybackException.PlaybackError.MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE
                && MultiViewServerConfig.shouldReportMultiviewSyeErrors()) {
                handleMultiviewSyeError(exception, contentConfig, followedByPlaybackStart)
            } else {
                this@PlayerImpl.handleMediaError(exception.errorCode.externalCode)
            }
        }

        /**
         * Reports a multiview Sye URL failure as fatal: device fulfillment, play and open for a
         * starting load, and an error event, creating any missing reporter, then runs the outer
         * error path.
         */
        private fun handleMultiviewSyeError(exception: PlaybackException, contentConfig: ContentConfig, followedByPlaybackStart: Boolean) {
            val isMultiviewPlayer = innerPlayerConstraint.multiplayerState != null
            val titleId = contentConfig.titleId
            val isTrailer = contentConfig.videoType.isTrailer
            val isLive = contentConfig.videoType.isLive
            val randomEventId = UUID.randomUUID().toString()

            // Set first, so a Play that follows skips open reporting and start.
            hasFatalErrorBeenReported.set(true)

            // The player reporter is created and started only once per content.
            if (aloysiusPlayerReporter == null) {
                aloysiusPlayerReporter = mediaSystem.playbackMediaEventReportersFactory.createPlayerReporter(titleId, playerId, isMultiviewPlayer, isTrailer)
                aloysiusPlayerReporter!!.initialize()
                aloysiusPlayerReporter!!.produce()
            }

            // randomEventId ties this fulfillment report to the error report below.
            AloysiusDeviceFulfillmentReporter.INSTANCE.reportDeviceFulfillment(randomEventId, titleId, isLive, isMultiviewPlayer, isTrailer)

            if (followedByPlaybackStart) {
                if (aloysiusInteractionReporter == null) {
                    aloysiusInteractionReporter = mediaSystem.playbackMediaEventReportersFactory.createInteractionReporter(titleId, isMultiviewPlayer, isTrailer)
                    reportingFeature.setInteractionReporter(aloysiusInteractionReporter!!)
                }
                reportInteractionPlay()
                reportPlaybackOpen()

                // Enter is reported only if no earlier open already reported it.
                if (innerPlayerConstraint.multiplayerState != null && !isMultiplayerOpenReported.get()) {
                    reportOnMultiplayerStateChange(null, innerPlayerConstraint.multiplayerState)
                    isMultiplayerOpenReported.set(true)
                }
            }

            // The error is reported only when this call creates the reporter; with one already in
            // place nothing is reported here.
            if (aloysiusErrorEventReporter == null) {
                aloysiusErrorEventReporter = mediaSystem.playbackMediaEventReportersFactory.createErrorEventReporter(titleId, playerId, isMultiviewPlayer, isTrailer)
                aloysiusErrorEventReporter!!.initialize()
                val fatalPlaybackError = FatalPlaybackErrorEvent(TimeSpan.now(), exception, randomEventId)
                aloysiusErrorEventReporter!!.reportError(
                    exception.errorCode.toString(),
                    exception.message.toString(),
                    true,
                    fatalPlaybackError.getPlaybackException(),
                    randomEventId
                )
            }

            this@PlayerImpl.handleMediaError(exception.errorCode.externalCode)
        }

        private fun downloadIsReadyToWatch(download: PVDownloadPlayerShim, contentConfig: ContentConfig): Boolean {
            // Start position: positionConfig.position, else position, else 0.
            val startPosition = contentConfig.positionConfig?.position ?: contentConfig.position ?: 0L
            // The start point is checked first; a download missing it fails with
            // RESUME_POINT_UNAVAILABLE before playability is checked.
            if (!DownloadReadyToWatchUtils.hasEnoughContentToPlayFromTimecode(download, startPosition, networkConnectionManager)) {
                PlayerDLog.warnf("LoadingState: Error launching playback for %s because start point is not downloaded!", contentConfig)
                QALog.newQALog(PlaybackQAEvent.UNEXPECTED_PLAYBACK_FAILURE)
                    .addMetric(PlaybackQAMetric.ERROR_CODE, "Start point of playback not downloaded")
                    .send()
                this@PlayerImpl.handleMediaError(DownloadExecutionErrorCode.RESUME_POINT_UNAVAILABLE)
                return false
            } else if (!DownloadReadyToWatchUtils.isDownloadPlayable(download)) {
                PlayerDLog.warnf("LoadingState: Error launching playback for %s because download %s is not playable!", contentConfig, download)
                QALog.newQALog(PlaybackQAEvent.UNEXPECTED_PLAYBACK_FAILURE)
                    .addMetric(PlaybackQAMetric.ERROR_CODE, "Download is not in a playable state")
                    .send()
                // The download's own error code is used when it has one.
                if (download.errorCode.isPresent) {
                    this@PlayerImpl.handleMediaError(download.errorCode.get())
                } else {
                    this@PlayerImpl.handleMediaError(DownloadExecutionErrorCode.ERRORED_DOWNLOAD_NOT_PLAYABLE)
                }
                return false
            }
            return true
        }

        //</editor-fold>
    }

    /**
     * Player implementation based on the paused state
     */
    inner class PausedState(player: PlayerImpl)
        : PlayerFeatureState(player, PlayerFeatureState.Type.PAUSED) {
        //<editor-fold desc="PlayerFeatureState overrides">
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            (trigger as? Triggers.Pause)?.let {
                // Cleared even when the video player is not ready, so a later seek ends in PAUSED.
                isPlaying.set(false)

                if (checkVideoPlayerInitialized(false)) {
                    // Pausing until onPause confirms and sets Paused.
                    externalPlaybackState = ClientPlaybackState.Pausing
                    videoPlayer.pause()
                } else {
                    PlayerDLog.warnf("${playerImplLogPrefix}: Ignoring Pause as videoPlayer is in an uninitialized state")
                }
            } ?: run {
                // A trigger of any other type leaves the player untouched.
                PlayerDLog.warnf("${playerImplLogPrefix}:Cast error: Trigger cannot be cast to Pause")
            }
        }
        //</editor-fold>
    }

    /**
     * Listens to playback event
     */
    inner class PlaybackAdEventListener : AdEnabledVideoEventListener by AbstractAdEnabledVideoEventListener {
        /**
         * Caption state when the current ad break began; captions are shown again when the break
         * ends or fails only if they were showing then.
         */
        private var isSubtitlesEnabled = false

        override fun onBeginAdClip(adClip: AdClip) {
            // The index refresh and time data update run together, so the next time data points at
            // the ad item.
            this@PlayerImpl.currentAdClip = adClip
            this@PlayerImpl.updateCurrentTimelineItemIndex.set(true)
            this@PlayerImpl.initializeTimeData()
        }

        override fun onEndAdClip(adClip: AdClip) {
            // Clearing the clip returns time data to main content positions.
            currentAdClip = null
        }

        override fun onBeginAdBreak(adBreak: AdBreak) {
            // A Play is queued at the start of every ad break.
            doTriggerAsync(Triggers().Play())
            isAdBreakPlayed.set(adBreak.isPlayed)

            // Captions are hidden during the break if they were showing; a missing
            // timedTextStreams counts as not showing.
            isSubtitlesEnabled = streamFeature.timedTextStreams?.isShowingCaptions() ?: false
            if (isSubtitlesEnabled) {
                streamFeature.timedTextStreams?.showCaptions(false)
            }
            aloysiusCyclicEventMasterController.onPlaybackStarted()
        }

        override fun onEndAdBreak(adBreak: AdBreak) {
            onAdBreakEnd()
        }

        override fun onAdClipError(adClip: AdClip, error: AdError) {
            // A failed clip is treated like an ended one.
            currentAdClip = null
        }

        override fun onAdBreakError(adBreak: AdBreak, error: AdError) {
            onAdBreakEnd()
        }

        private fun onAdBreakEnd() {
            if (isSubtitlesEnabled) {
                streamFeature.timedTextStreams?.showCaptions(true)
            }
        }
    }

    inner class PlaybackAdPlanUpdateListener : AdPlanUpdateListener {
        /**
         * Takes in ad plans that have playable ads and, while the timeline has a single item,
         * rebuilds the timeline and time data from the new plan.
         */
        override fun onPlanUpdated(plan: AdPlan) {
            // Posted, so ad plan changes are handled on the executor with the rest of the player
            // state.
            postToExecutor {
                PlayerDLog.logf("$playerImplLogPrefix PlaybackAdPlanUpdateListener.onPlanUpdated")

                if (shouldVerifyIfPlayerInitialized) {
                    PlayerDLog.logf("$playerImplLogPrefix checking for UninitializedVideoPlayer")
                    if (!checkVideoPlayerInitialized(false)) {
                        PlayerDLog.logf("$playerImplLogPrefix Player is an UninitializedVideoPlayer. Skipping onPlanUpdated")
                        return@postToExecutor
                    }
                }

                // A listener from an earlier presentation is ignored; only the one in
                // adPlanUpdateListener acts.
                if (adPlanUpdateListener != this) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlaybackAdPlanUpdateListener ignoring onPlanUpdated as listener is not attached to player")
                    return@postToExecutor
                }

                // Plans without playable ads leave the current plan in place.
                if (plan.hasPlayableAds()) {
                    currentAdPlan = plan

                    // The timeline is rebuilt only while it has exactly one item; a timeline with
                    // more items is not rebuilt here.
                    if (currentTimeline.items.size == 1) {
                        setCurrentTimeline(timelineDelegate.updateTimeline(videoPresentation, currentAdPlan, periodDurationsInMs, getPlaybackResources(), currentContent))
                        // Called with the default position 0.
                        initializeTimeData()
                        onPlayerEvent(PlayerEvent.TimelineChange(currentTimeline), playbackTimelineChangeEventListenerSet, playbackTimelineChangeOneTimeEventListenerSet)
                    }
                }
            }
        }

        override fun onTimelineUpdated() {
            postToExecutor {
                PlayerDLog.logf("$playerImplLogPrefix PlaybackAdPlanUpdateListener.onTimelineUpdated")
                if (shouldVerifyIfPlayerInitialized) {
                    PlayerDLog.logf("$playerImplLogPrefix checking for UninitializedVideoPlayer")
                    if (!checkVideoPlayerInitialized(false)) {
                        PlayerDLog.logf("$playerImplLogPrefix Player is an UninitializedVideoPlayer. Skipping onTimelineUpdated")
                        return@postToExecutor
                    }
                }

                if (adPlanUpdateListener != this) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlaybackAdPlanUpdateListener ignoring onTimelineUpdated as listener is not attached to player")
                    return@postToExecutor
                }
                // Always rebuilt here; time data is then recomputed from the player's absolute
                // position.
                setCurrentTimeline(timelineDelegate.updateTimeline(videoPresentation, currentAdPlan, periodDurationsInMs, getPlaybackResources(), currentContent))
                val absolutePosition = videoPlayer.currentAbsolutePosition
                initializeTimeData(absolutePosition)
                onPlayerEvent(PlayerEvent.TimelineChange(currentTimeline), playbackTimelineChangeEventListenerSet, playbackTimelineChangeOneTimeEventListenerSet)
            }
        }
    }

    inner class PlaybackAudioTrackChangeListenerImpl : AudioTrackChangeListener {
        override fun onAudioTrackChangeStarted(currentTrackId: Optional<String>, desiredTrackId: Optional<String>) {
            // A track change shows Waiting until it completes.
            onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Waiting), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
        }

        override fun onAudioTrackChangeCompleted(status: AudioTrackChangeListener.Status) {
            onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
            // A paused player resumes after the track change: a Play is queued and Playing is
            // reported right away, and setting Playing keeps onResume from reporting it again.
            if (externalPlaybackState === ClientPlaybackState.Paused) {
                doTriggerAsync(Triggers().Play())
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Playing), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
                externalPlaybackState = ClientPlaybackState.Playing
            }
        }
    }

    inner class PlaybackContentStateChangeEventListenerImpl : PlaybackContentEventListener by AbstractPlaybackContentEventListener {
        override fun onContentMetadataAvailable(availableVideoResolutions: Array<VideoResolution?>?, videoFramerateFps: Double) {
            // Metadata arriving before Ready shows Waiting, unless the recap slate loop is
            // running.
            if (currentContentState != ContentState.Ready) {
                if (recapSlateLoopRunner?.isLooping != true) {
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Waiting), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
                }
            }
        }
    }

    inner class PlaybackSessionBufferEventListenerImpl : PlaybackSessionBufferEventListener by AbstractPlaybackSessionBufferEventListener {
        override fun onBufferStart(type: PlaybackBufferEventType, playbackEventContext: PlaybackEventContext, bufferingAnalysis: BufferingAnalysis?) {
            // The slate loop suppresses Waiting so the slate stays on screen.
            if (recapSlateLoopRunner?.isLooping != true) {
                onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Waiting), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
            }
            // Stall reporting is independent of the slate loop.
            if (shouldReportStallEventInPlayerSdk) {
                reportStallEvent(type, playbackEventContext, bufferingAnalysis)
            }
        }

        override fun onBufferEnd(type: PlaybackBufferEventType?, playbackEventContext: PlaybackEventContext?) {
            // While the slate loops on UIPlayerV2, readiness is recorded for the slate flow
            // instead of delivering Ready.
            if (isUIPlayerV2 && recapSlateLoopRunner?.isLooping == true) {
                isContentAfterSlateReady.set(true)
            } else {
                onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
            }
        }
    }

    inner class PlaybackStateEventListenerImpl : PlaybackStateEventListener by AbstractPlaybackStateEventListener {
        override fun onStart(playbackEventContext: PlaybackEventContext?) {
            // Playing is reported only when coming from Uninitialized, Paused or Pausing, so a
            // start while already Playing sends nothing.
            if (externalPlaybackState == ClientPlaybackState.Uninitialized || externalPlaybackState == ClientPlaybackState.Paused || externalPlaybackState == ClientPlaybackState.Pausing) {
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Playing), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
            }
            // Set even when no event was sent, so onResume and onPause see Playing.
            externalPlaybackState = ClientPlaybackState.Playing
            aloysiusCyclicEventMasterController.onPlaybackStarted()

            // A QuickClip start that arrives while the machine is already in PAUSED is followed by
            // a pause of the video player, keeping the player in line with the state.
            if (currentContent?.playbackExperiences?.contains(PlaybackExperience.QuickClip) == true) {
                postToExecutor {
                    if (currentState.type === PlayerFeatureState.Type.PAUSED) {
                        PlayerDLog.warnf("$playerImplLogPrefix: triggering pause in onStart because pause action stashed")
                        externalPlaybackState = ClientPlaybackState.Pausing
                        videoPlayer.pause()
                    }
                }
            }
        }

        override fun onResume(playbackEventContext: PlaybackEventContext?) {
            // Only a change into Playing is reported.
            if (externalPlaybackState != ClientPlaybackState.Playing) {
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Playing), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
            }
            externalPlaybackState = ClientPlaybackState.Playing
        }

        override fun onPause(playbackEventContext: PlaybackEventContext?) {
            // A repeat pause neither reports nor changes the state.
            if (externalPlaybackState != ClientPlaybackState.Paused) {
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Paused), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
                externalPlaybackState = ClientPlaybackState.Paused
            }
        }

        override fun onStop(playbackEventContext: PlaybackEventContext?) {
            // Only the cyclic event controller hears about the stop; no player event is sent.
            aloysiusCyclicEventMasterController.onPlaybackStopped()
        }

        override fun onSeekStart(targetSeekTime: TimeSpan?, playbackEventContext: PlaybackEventContext?) {
            // A seek with no target time is ignored.
            if (targetSeekTime == null) {
                PlayerDLog.warnf("$playerImplLogPrefix:Provided seek time is null")
                return
            }

            // The override flag and the time data seeded at the seek target are set together under
            // the same mutexes, taken in the order initializeTimeData uses, so no reader of those
            // locks sees one without the other.
            synchronized(checkingTimeDataMutex) {
                synchronized(currentTimelineItemIndexMutex) {
                    synchronized(mainContentOffsetMsUpdateMutex) {
                        seekOverride.set(true)
                        initializeTimeData(targetSeekTime.totalMilliseconds, true)
                    }
                }
            }
        }
    }

    // One per loaded content; each callback checks it is still the player's current listener,
    // since an older one may still get events from its presentation. It also keeps the flags for
    // open, exit and watch session reuse.
    inner class PlayerVideoPresentationEventListener constructor(private val listenerContent: ContentConfig) : VideoPresentationEventListener by AbstractVideoPresentationEventListener, PlaybackReportingEventListener {
        /**
         * Set when the rapid recap outro moves to live content; it keeps UNLOADING from stopping
         * the slate loop and onTerminated from sending Unloaded.
         */
        private var isInternalPlayerTransitionTriggered = false
        /**
         * Set by UNLOADING when its presentation is being destroyed; onPrepared and onStarted then
         * stand down.
         */
        private var isPresentationDestroyTriggered = false
        fun onPresentationDestroyTriggered() {
            isPresentationDestroyTriggered = true
        }

        /**
         * Set when UNLOADING or reportPlaybackExit asks to keep the watch session id; UNLOADING
         * reads it before removing client-side multiview session ids.
         */
        private var shouldReuseWatchSessionId = false

        private var playbackOpenReported = false
        override fun isPlaybackOpenReported(): Boolean {
            return playbackOpenReported
        }

        private var playbackExitReported = false
        override fun isPlaybackExitReported(): Boolean {
            return playbackExitReported
        }

        override fun shouldReuseWatchSessionId(): Boolean {
            return shouldReuseWatchSessionId
        }

        override fun onPlaybackExitReported() {
            playbackExitReported = true
        }

        override fun onPlaybackOpenReported() {
            playbackOpenReported = true
        }

        override fun reuseWatchSessionId() {
            shouldReuseWatchSessionId = true
        }

        /**
         * Clears all three reporting flags at once, so a new playback can report open and exit
         * again.
         */
        override fun resetPlaybackReporting() {
            playbackOpenReported = false
            playbackExitReported = false
            shouldReuseWatchSessionId = false
        }

        fun isInternalPlayerTransitionTriggered(): Boolean {
            return isInternalPlayerTransitionTriggered
        }

        /**
         * Only logs whether X-ray metadata came with the resources; nothing else is stored.
         */
        override fun onPlaybackResourcesAvailable(playbackResources: PlaybackResourcesInterface) {
            postToExecutor {
                PlayerDLog.logf("$playerImplLogPrefix: Playback resources prepared")
                val xrayMetadata: Optional<XRayFragmentBase> = playbackResources.getXrayMetadata()
                val hasXrayMetadata: Boolean = xrayMetadata.isPresent()
                PlayerDLog.logf("$playerImplLogPrefix: Xray metadata available: $hasXrayMetadata")

                if (hasXrayMetadata) {
                    PlayerDLog.logf("$playerImplLogPrefix: Xray resources are available for Augmented Loading Experience")
                }
            }
        }

        /**
         * Wires the prepared presentation into the player: takes reporters from the player's
         * controller, builds period ranges, timeline and time data, prepares features, applies
         * stored resolution and looping settings, then announces the timeline and Ready.
         */
        override fun onPrepared(preparedVideoPresentation: VideoPresentation, playbackDataSource: PlaybackDataSource) {
            postToExecutor {
                // A listener whose presentation is being destroyed still emits Ready but does
                // nothing else.
                if (isPresentationDestroyTriggered) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlayerVideoPresentationEventListener for %s ignoring onPrepared as presentation destroy has been triggered", listenerContent)
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
                    return@postToExecutor
                }
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlayerVideoPresentationEventListener for %s ignoring onPrepared as listener is not attached to player",
                        listenerContent)
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
                    return@postToExecutor
                }
                // Ignore the passed in presentation as we already created a video presentation earlier
                // and want to reference the same object across the player implementation
                if (videoPresentation == null) {
                    // For a plain load this is where the presentation and its listeners first get
                    // attached.
                    setPresentationAndAttachListeners(preparedVideoPresentation)
                }
                // Fatal check: a presentation without a real player takes the error path when so
                // configured.
                checkVideoPlayerInitialized()
                // initialize the audio focus manager
                audioFocusFeature.initialize(sdkConfig.context.applicationContext)

                // Get playback reporters for metrics in the private function reportPlaybackExperiences
                // Don't assume the reporters are the same just because they are both Aloysius
                aloysiusPlaybackReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.playbackReporter
                // Replaces whatever interaction reporter LOADING made with the player's own.
                aloysiusInteractionReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.aloysiusInteractionReporter
                // A micro trace reporter from LOADING is kept, so the trace started there stops on
                // the same one.
                if (aloysiusMicroTraceReporter == null) {
                    aloysiusMicroTraceReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.aloysiusMicroTraceReporter
                }
                // The error reporter is always replaced with the player's, even by null.
                aloysiusErrorEventReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.aloysiusErrorEventReporter

                // Stops the start trace once and clears the start flag, so the next load may begin
                // a new trace.
                if (!isStopMicroTraceCalled.getAndSet(true)) {
                    aloysiusMicroTraceReporter?.onMicroTraceEventStop(AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                        AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                        null,
                        AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success,
                        null)
                    isStartMicroTraceCalled.set(false)
                }

                // Set client ID in playback reporter
                val params = videoOptions
                // The clientId is passed only when both the options and the id exist.
                if (params != null) {
                    val clientId = params.clientId
                    if (clientId != null) {
                        aloysiusPlaybackReporter?.setClientId(clientId)
                    }
                }

                // Make reporting calls to Aloysius once the video player is prepared and all the necessary live
                // components/reporters have been initialized
                reportPlaybackExperiences()
                // Presentations without ad support get the empty plan.
                currentAdPlan = (preparedVideoPresentation as? AdEnabledVideoPresentation)?.adPlan ?: EmptyAdPlan.INSTANCE
                val contentSession = videoPlayer.contentSession
                // Period ranges: durations [10000, 0, 20000] drop the 0, fold into starts [0,
                // 10000, 30000], and pair into open ranges (0, 10000) and (10000, 30000).
                if (contentSession != null) {
                    // Build period time ranges in ms from the manifest's period durations
                    periodDurationsInMs = (contentSession.context as ContentSessionContext).manifest.periodDurationsInMs!!
                                .filterNot { it <= 0 }
                                .runningFold(0L) { periodStartTime, periodDuration ->
                                    periodStartTime + periodDuration
                                }
                                .zipWithNext { periodStartTime, periodEndTime -> Range.open(periodStartTime, periodEndTime)
                                }
                }
                // setCurrentTimeline also resets the main offset and flags the index for
                // recomputation before time data is built below.
                setCurrentTimeline(timelineDelegate.updateTimeline(preparedVideoPresentation,
                    currentAdPlan,
                    periodDurationsInMs,
                    getPlaybackResources(),
                    currentContent))
                PlayerDLog.logf("$playerImplLogPrefix:Prepared Timeline: ${currentTimeline}")
                // Use the absolute position when preparing with an absolute timecode, otherwise the current position
                val position = if (shouldPrepareWithAbsoluteTimecode) videoPlayer.currentAbsolutePosition else videoPlayer.currentPosition
                // Time data must follow the new timeline, since the index lookup reads its items.
                initializeTimeData(position)
                // Stream and preview asset features are only initialized once, and only for the SDK player,
                // UIPlayerV2 or multiview
                if ((isSDKPlayer && !isRothkoUI || isUIPlayerV2 || isInMultiview()) && !hasPrepared.getAndSet(true)) {
                    // Prepared only once per content; hasPrepared is only tested when the player
                    // kind qualifies.
                    streamFeatureImpl.onPrepared(preparedVideoPresentation)
                    videoPreviewAssetFeature.onPrepared(preparedVideoPresentation)
                } else {
                    PlayerDLog.logf("Skipping initialization of streamFeature and videoPreviewAssetFeature as isSDKPlayer(%s) isRothkoUI (%s) isMultiview (%s)", isSDKPlayer, isRothkoUI, isInMultiview())
                }
                // These features are prepared on every prepare, unlike the two above.
                audioControlFeatureImpl.onPrepared(preparedVideoPresentation)
                debugDialogFeature.onPrepared(preparedVideoPresentation)
                playlistFeature.onPrepared(preparedVideoPresentation)
                reportingFeature.onPrepared(preparedVideoPresentation)
                ivaPlayerFeatureImpl.onPrepared(preparedVideoPresentation)
                pauseAdsPlayerFeature.onPrepared(preparedVideoPresentation)
                streamFeatureImpl.attachListener(preparedVideoPresentation)
                // A new callback object is registered on each prepare.
                streamFeatureImpl.on(StreamEvent.ActiveVariantChange::class.java, VideoActiveVariantChangeCallback(this@PlayerImpl))

                // Features that draw over the video get the parent view only when one exists.
                videoRenderingSettings.parentView?.let {
                    streamFeatureImpl.onParentViewChanged(it)
                    debugDialogFeature.onParentViewChanged(it)
                }

                // UNKNOWN means no limit or default was configured; any other band is applied to
                // the controller.
                if (videoRenderingSettings.maxVideoResolution != VideoResolution.ResolutionBand.UNKNOWN) {
                    videoPresentation?.player?.playbackExperienceController?.changeMaxResolution(videoRenderingSettings.maxVideoResolution)
                }
                if (videoRenderingSettings.videoResolution != VideoResolution.ResolutionBand.UNKNOWN) {
                    val defaultQuality = streamFeatureImpl.getQualityLevelFromResolutionBand(videoRenderingSettings.videoResolution)
                    videoPresentation?.player?.playbackExperienceController?.overrideVideoQuality(defaultQuality)
                }
                // A looping mode set before the presentation existed is applied here.
                loopingModeInternal?.let {
                    videoPresentation?.player?.playbackExperienceController?.setLoopingMode(
                        it.toRendererLoopingMode()
                    )
                }

                // An empty timeline is not announced.
                if (currentTimeline.items.isNotEmpty()) {
                    // Send Timeline when player is prepared
                    onPlayerEvent(PlayerEvent.TimelineChange(currentTimeline),
                        playbackTimelineChangeEventListenerSet,
                        playbackTimelineChangeOneTimeEventListenerSet
                    )
                }
                // send content ready event, once video player source is set up
                if (isUIPlayerV2 && recapSlateLoopRunner?.isLooping == true) {
                    // For UIPlayerV2, the content ready event is deferred while the recap slate is looping
                    isContentAfterSlateReady.set(true)
                } else {
                    // Content ready event is triggered for Player on prepared
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready),
                        playbackContentStateChangeEventListenerSet,
                        playbackContentStateChangeOneTimeEventListenerSet
                    )
                }
            }
        }

        /**
         * Posted, so started handling runs on the executor after any earlier queued work.
         */
        override fun onStarted(presentation: VideoPresentation, dataSource: PlaybackDataSource) {
            postToExecutor {
                onStartedAction(this, this@PlayerImpl, presentation)
            }
        }

        /**
         * Runs handleStarted for the given listener and player; onStarted passes itself and the
         * enclosing player.
         */
        fun onStartedAction(listener: PlayerVideoPresentationEventListener, impl: PlayerImpl, presentation: VideoPresentation) {
            listener.handleStarted(impl, presentation)
        }

        /**
         * Handles the onStarted event reported from [VideoPresentation].
         * The event is ignored if presentation destroy has been triggered or if the
         * [PlayerVideoPresentationEventListener] is no longer attached to the player.
         */
        private fun handleStarted(player: PlayerImpl, presentation: VideoPresentation) {
            if (isPresentationDestroyTriggered) {
                PlayerDLog.warnf(
                    player.playerImplLogPrefix +
                            ":PlayerVideoPresentationEventListener for %s ignoring onStarted " +
                            "as presentation destroy has been triggered",
                    listenerContent
                )
                return
            }

            if (player.videoPresentationEventListener != this) {
                PlayerDLog.warnf(
                    player.playerImplLogPrefix +
                            ":PlayerVideoPresentationEventListener for %s ignoring onStarted " +
                            "as listener is not attached to player",
                    listenerContent
                )
                return
            }
            // Same player kinds as onPrepared's one-time feature preparation; the preview asset
            // feature is prepared here if it has not been.
            if ((player.isSDKPlayer && !player.isRothkoUI) || player.isUIPlayerV2 || player.isInMultiview()) {
                //if prepare has been called on presentation we can skip this.
                if (!player.videoPreviewAssetFeature.isPrepared) {
                    player.videoPreviewAssetFeature.onPrepared(presentation)
                }
                // Stream, preview asset and reporting features get onStarted only for those player
                // kinds.
                player.streamFeatureImpl.onStarted(presentation)
                player.videoPreviewAssetFeature.onStarted(presentation)
                player.reportingFeature.onStarted(presentation)
            } else {
                PlayerDLog.logf(
                    "Skipping onStarted for streamFeature and videoPreviewAssetFeature as " +
                            "isSDKPlayer(%s) isRothkoUI (%s) isMultiview (%s)",
                    player.isSDKPlayer,
                    player.isRothkoUI,
                    player.isInMultiview()
                )
            }
        }

        /**
         * This event is reported from [VideoPresentation] when playback completes.
         */
        override fun onCompletion(presentation: VideoPresentation) {
            // Handles the end of playback: announces TimelineEnded, then either moves from rapid
            // recap to the live point, with an outro slate if one exists, or unloads, and finally
            // advances an autoplay playlist.
            postToExecutor(Runnable {
                // TimelineEnded is sent before the listener check, so it is also sent for a
                // listener that is no longer current; rapid recap on UIPlayerV2 does not send it.
                if (!isUIPlayerV2 || !isInRapidRecap()) {
                    onPlayerEvent(
                        PlayerEvent.TimelineEnded, playbackTimelineEndedEventListenerSet,
                        playbackTimelineEndedOneTimeEventListenerSet
                    )
                }
                // Everything below runs only for the current listener.
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf(
                        playerImplLogPrefix +
                                ":PlayerVideoPresentationEventListener for %s ignoring onCompletion " +
                                "as listener is not attached to player",
                        listenerContent
                    )
                    return@Runnable
                }
                // Clears this player's pending dispatcher action once playback has completed.
                if (isSequentialPlayerOperationEnabled) {
                    playerDispatcher.dequeuePlayerAction(this@PlayerImpl)
                }

                // Check if content has outro slate to play
                if (isUIPlayerV2 && isInRapidRecap() && this@PlayerImpl.currentContent != null) {
                    // After rapid recap on UIPlayerV2, an Outro slate with a URL is shown and
                    // looped, then the content restarts at the live point.
                    val playbackResources = currentPlaybackResources
                    if (playbackResources != null) {
                        val slates = playbackResources.getSlates()
                        if (slates != null) {
                            val outroSlate: SlateModel? =
                                slates.firstOrNull { slate -> slate.getType().orNull() == SlateType.Outro }
                            if (outroSlate != null) {
                                val slateURL = outroSlate.getUrl().orNull()
                                if (slateURL != null) {
                                    // Kept so that Waiting events are held back for the outro's
                                    // maximum display time.
                                    currentSlateModel = outroSlate
                                    val slateModel =
                                        ContentMetadata.SlateModel(slateURL, RapidRecapConfig.getInstance().getOutroSlateFallbackUrl())

                                    onPlayerEvent(
                                        PlayerEvent.ContentStateChange(
                                            ContentState.Waiting,
                                            ContentStateChangeContext(slateModel = slateModel)
                                        ),
                                        playbackContentStateChangeEventListenerSet,
                                        playbackContentStateChangeOneTimeEventListenerSet
                                    )

                                    startRecapSlateLoopRunner(slateModel,
                                        outroSlate.getMinDisplayDurationInSeconds(),
                                        outroSlate.getMaxDisplayDurationInSeconds())
                                }
                            }
                        }
                    }
                    // Restarts the same content at PositionConfig.LIVE_POINT in epoch milliseconds
                    // with the current rendering config.
                    startAction(
                        (this@PlayerImpl.currentContent as ContentConfigData).copy(
                            positionConfig = PositionConfig(
                                PositionConfig.LIVE_POINT.getTotalMilliseconds(),
                                TimeUnit.EPOCH_MILLIS
                            )
                        ),
                        innerRenderingConfig
                    )

                    // Set before the queued Unload runs, so UnloadingState keeps the slate loop
                    // and onTerminated skips the Unloaded event.
                    isInternalPlayerTransitionTriggered = true
                } else {
                    // Other content ends in a plain unload back to IDLE.
                    doTriggerAsync(Triggers().Unload(null, false))
                }

                // Playlist autoplay moves to the next item: at index 2 of 5 items, item 3 plays;
                // at the last index nothing happens.
                val currentItemIndex = playlistFeature.currentItemIndex
                if (currentItemIndex != null) {
                    val currentIndex = currentItemIndex.toInt()
                    if (playlistFeature.autoPlay && currentIndex < playlistFeature.playlist.items.size - 1) {
                        playlistFeature.play(
                            currentIndex + 1,
                            renderingConfig,
                            true
                        )
                    }
                }
            })
        }

        /**
         * This event is reported from [VideoPresentation] when playback fails.
         */
        override fun onError(presentation: VideoPresentation?, errorCode: MediaErrorCode?) {
            // Errors are handled on the executor, and only for the current listener.
            postToExecutor(Runnable {
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf(
                        playerImplLogPrefix +
                                ":PlayerVideoPresentationEventListener for %s ignoring onError " +
                                "as listener is not attached to player",
                        listenerContent
                    )
                    return@Runnable
                }
                // Fatal errors reach listeners and move the player to ERROR; non-fatal ones may
                // reload with forceDash or are dropped.
                handleMediaError(errorCode)
            })
        }

        /**
         * This event is reported from [VideoPresentation] when the presentation terminates.
         */
        override fun onTerminated() {
            // Handles the end of a presentation: reports Paused, and unless an internal transition
            // is running, Unloaded; it reports the exit if still pending and shuts the executor
            // down if DESTROYED came first.
            postToExecutor(Runnable {
                // Paused is reported even for a listener that is no longer current.
                onPlayerEvent(
                    PlayerEvent.PlaybackStateChange(PlaybackState.Paused),
                    playbackStateChangeEventListenerSet,
                    playbackStateChangeOneTimeEventListenerSet
                )
                // Later onStart or onResume callbacks will report Playing again from this state.
                externalPlaybackState = ClientPlaybackState.Paused
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf(
                        playerImplLogPrefix +
                                ":PlayerVideoPresentationEventListener for %s received onTerminated " +
                                "while not attached to player",
                        listenerContent
                    )
                }
                // During the rapid recap to live transition the content is not reported as
                // Unloaded.
                if (!isInternalPlayerTransitionTriggered) {
                    onPlayerEvent(
                        PlayerEvent.ContentStateChange(ContentState.Unloaded),
                        playbackContentStateChangeEventListenerSet,
                        playbackContentStateChangeOneTimeEventListenerSet
                    )
                }
                // Exit is reported once per listener.
                if (!playbackExitReported) {
                    reportPlaybackExit()
                }

                // A count of 0 means DESTROYED has already run and skipped shutdown because the
                // presentation had not terminated, so shutdown happens here.
                if (destroyedLatch.count == 0L) {
                    PlayerDLog.logf("$playerImplLogPrefix: Shutting down player executor in onTerminated().")
                    shutdownPlayerExecutor()
                }

                // Set last, so a later DESTROYED sees the presentation has terminated and shuts
                // the executor down itself.
                onVideoPresentationTerminated = true
            })
        }
    }

    inner class PlayingState constructor(player: PlayerImpl) :
        PlayerFeatureState(player, PlayerFeatureState.Type.PLAYING) {
        /**
         * Starts playback after reporting open, unless a fatal error was reported, the player is
         * not ready, audio focus is required and missing, or a recap slate is still looping.
         */
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            val play = trigger as? Triggers.Play
            if (play == null) {
                PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Play")
                return
            }
            // After a fatal multiview Sye error nothing happens here: no open report and no start.
            if (!hasFatalErrorBeenReported.get()) {
                // Open and multiplayer enter are reported on the first PLAYING only.
                videoPresentationEventListener?.run {
                    if (!isPlaybackOpenReported()) {
                        this@PlayerImpl.reportPlaybackOpen()
                        if (innerPlayerConstraint.multiplayerState != null && !isMultiplayerOpenReported.get()) {
                            reportOnMultiplayerStateChange(
                                null,
                                innerPlayerConstraint.multiplayerState
                            )
                            isMultiplayerOpenReported.set(true)
                        }
                    }
                }

                // Detect unexpected state where this state is reached before initialization
                if (!this@PlayerImpl.checkVideoPlayerInitialized()) return

                // Set before the audio focus check and cleared again if focus fails, so a seek
                // after a failed start ends in PAUSED.
                isPlaying.set(true)
                // Focus is required only when AudioFocusConfig says playback cannot go on without
                // it.
                if (AudioFocusConfig.getInstance().shouldFatalWithoutAudioFocus()
                    && !audioFocusFeature.getAudioFocus()
                ) {
                    PlayerDLog.errorf("$playerImplLogPrefix:AudioFocus Error: Unable to get Audio Focus")
                    // The cached presentation hears about the error first, then the player's own
                    // error path runs.
                    cachedVideoPresentation?.onError(
                        videoPresentation,
                        StandardErrorCode.AUDIO_FOCUS_UNAVAILABLE
                    )
                    handleMediaError(StandardErrorCode.AUDIO_FOCUS_UNAVAILABLE)
                    aloysiusErrorEventReporter?.run {
                        reportError(
                            "AudioFocus Failure", "Failed to get AudioFocus before " +
                                    "playback start", true,
                            PlaybackException(
                                PlaybackException.PlaybackError.AUDIO_FOCUS_UNAVAILABLE,
                                "Failed to get AudioFocus"
                            )
                        )
                    }

                    isPlaying.set(false)
                    return
                }

                // The cache state is reported on every entry into PLAYING.
                cachedVideoPresentation?.reportCacheState()

                // Delay setting rendering and starting playback while the recap slate loop is still running.
                if (isUIPlayerV2) {
                    recapSlateLoopRunner?.run {
                        // run is inline, so this return leaves enter: the machine stays in PLAYING
                        // and playback is not started here.
                        if (this.isLooping) return
                    }
                }

                // Sends the rendering settings once per presentation and starts the video player.
                setRenderingSettingsAndStartPlayback()
            }
        }
    }

    inner class SeekingState constructor(player: PlayerImpl) :
        PlayerFeatureState(player, PlayerFeatureState.Type.SEEKING) {
        /**
         * Clamps the target to the playable range, seeks the video player in the unit of the
         * current time data, then returns to PLAYING or PAUSED.
         */
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            val seek = trigger as? Triggers.Seek
            if (seek == null) {
                PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Seek")
                return
            }
            // A seek before a real player exists is dropped, and the machine stays in SEEKING
            // until the next trigger.
            if (!this@PlayerImpl.checkVideoPlayerInitialized(false)) {
                PlayerDLog.warnf("$playerImplLogPrefix: Ignoring Seek as videoPlayer is in an uninitialized state")
                return
            }
            // Clamped to the current playable range, with a missing bound left open. Example:
            // range 0 to 600000, seek -5000 gives 0 and seek 700000 gives 600000.
            seekPosition.set(
                min(
                    max(seek.position, this@PlayerImpl.currentTimeData.playableRange.start ?: 0L),
                    this@PlayerImpl.currentTimeData.playableRange.end ?: Long.MAX_VALUE
                )
            )

            // Live epoch time seeks by UTC; UIPlayerV2 seeks relative with aux and main; others
            // seek by plain position.
            if (this@PlayerImpl.currentTimeData.unit == TimeUnit.EPOCH_MILLIS) {
                videoPlayer.seekToUTC(seekPosition.get())
            } else if (isUIPlayerV2) {
                videoPlayer.seekTo(
                    seekPosition.get(),
                    TimeCodePositionType.RELATIVE_WITH_AUX_MAIN
                )
            } else {
                videoPlayer.seekTo(seekPosition.get())
            }
            // doTrigger runs synchronously, so the machine leaves SEEKING in this same call, back
            // to PLAYING or PAUSED according to isPlaying.
            if (isPlaying.get()) {
                doTrigger(Triggers().Play())
            } else {
                doTrigger(Triggers().Pause())
            }
        }
    }

    internal inner class UnloadingState(player: PlayerImpl): PlayerFeatureState(player,
        Type.UNLOADING) {
        /**
         * Tears down loaded content, unless the new content is the same, then moves on to IDLE or
         * DESTROYED.
         */
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            val unloadTrigger = trigger as? Triggers.Unload ?: run {
                PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Unload")
                return
            }

            // Reports Unloading to the dispatcher with the content still set.
            dispatchPlayerToPool(PlayerState.Unloading, playerId, currentContent)

            // Teardown runs only when something is loaded and it differs from the new content;
            // unload and destroy pass null, so they always tear down loaded content.
            if (currentContent != null && currentContent != unloadTrigger.newContent) {
                PlayerDLog.logf(
                    "$playerImplLogPrefix: " +
                            "Unloading existing content as it does not match the new content"
                )

                // Stop is reported here only when other content follows; unload and destroy report
                // it themselves.
                if (unloadTrigger.newContent != null) {
                    reportInteractionStop()
                }

                // Emptied before the next content builds its own ranges.
                periodDurationsInMs = emptyList()
                // An internal transition after rapid recap keeps the slate loop and slate model
                // for the next content.
                if (videoPresentationEventListener == null
                    || !videoPresentationEventListener!!.isInternalPlayerTransitionTriggered()) {
                    currentSlateModel = null
                    recapSlateLoopRunner?.stop()
                    recapSlateLoopRunner = null
                }

                // Captured once, since the constraint field can be replaced while this runs.
                val currentMultiplayerState = innerPlayerConstraint.multiplayerState
                currentMultiplayerState?.let { multiplayerState ->
                    if (multiplayerState.shouldReuseWatchSessionId &&
                        shouldAllowWatchSessionIdReuse) {
                        // Reuse also needs shouldAllowWatchSessionIdReuse; it is marked on the
                        // listener before the exit report checks it.
                        videoPresentationEventListener?.reuseWatchSessionId()
                    }

                    // The exit is reported only after an enter was reported, and the flag is
                    // cleared for the next content.
                    if (isMultiplayerOpenReported.get()) {
                        aloysiusMultiplayerReporter.onPlayerExitMultiplayerExperience(
                            mapToReportableExperienceType(multiplayerState.experienceType),
                            mapToReportableViewportPosition(multiplayerState.viewportPosition),
                            multiplayerState.audioFocus,
                            multiplayerState.activeStreamCount,
                            multiplayerState.titleId)
                        isMultiplayerOpenReported.set(false)
                    }

                    // Client-side multiview drops the title's watch session id unless its reuse
                    // was asked for.
                    if (videoSpecification?.multiviewType
                        == MultiviewType.CLIENT_SIDE_MULTIVIEW &&
                        videoPresentationEventListener?.shouldReuseWatchSessionId() != true) {
                        UserWatchSessionIdManager.getInstance()
                            .remove(multiplayerState.titleId, true, false)
                    }
                }

                // Rapid recap on UIPlayerV2 keeps currentPlaybackResources, so the next LOADING
                // reuses them instead of fetching.
                if (!isUIPlayerV2 || !isInRapidRecap()) {
                    currentContent?.let { currentContent ->
                        removeFromForwardingPlaybackResourcesCache(
                            getPlaybackResourcesData(currentContent)
                        )

                        // Watch session ids are removed at unload only outside multiplayer, and
                        // only when configured.
                        if (AloysiusConfig.getInstance().shouldRemoveUserWatchSessionIdAtUnload() &&
                            currentMultiplayerState == null) {
                            UserWatchSessionIdManager.getInstance().remove(
                                currentContent.titleId,
                                false,
                                currentContent.videoType.isTrailer
                            )
                        }
                    }

                    currentPlaybackResources = null
                }
                // Errors and the fatal flag are reset, so the next content starts with none.
                currentPlayerError = null
                currentContentError = null
                hasFatalErrorBeenReported.set(false)

                aloysiusPlayerReporter = null
                currentContent = null
                cachedVideoPresentation = null
                videoPresentation = null
                adPlanUpdateListener = null
                // An UninitializedVideoPlayer replaces the real one, which
                // checkVideoPlayerInitialized treats as not initialized.
                videoPlayer = UninitializedVideoPlayer()
                currentTimeline = TimelineImpl()
                currentTimeData = TimeDataImpl(currentPosition = 0L)
                // Destroyed in the background; the old listener is marked right after, so its late
                // callbacks are ignored.
                presentationCache.destroyPresentationAsync(
                    videoSpecification!!,
                    false,
                    playerId
                )
                videoPresentationEventListener?.onPresentationDestroyTriggered()
                videoSpecification = null
                videoOptions = null
                currentStoragePath = null
                currentAdPlan = EmptyAdPlan.INSTANCE

                // Only a destroy resets rendering settings, zoom and stream intent; a plain unload
                // keeps them for the next load.
                if (unloadTrigger.isDestroyed) {
                    videoRenderingSettings = VideoRenderingSettings()
                    zoomLevelInternal = ZoomLevel.Native
                    // Goes through the setter, which finds no presentation and only stores the
                    // value.
                    streamIntent = StreamIntent.Engaged
                }
                isAdBreakPlayed.set(false)
                seekPosition.set(0)
                isPlaying.set(false)
                hasPrepared.set(false)
                aloysiusMicroTraceReporter = null
                isStartMicroTraceCalled.set(false)
                isStopMicroTraceCalled.set(false)

                // Features get onTerminate only when content was actually torn down.
                terminatePlayerFeatures()
            }
            // Reset on every unload, with or without content, so the next presentation gets its
            // rendering settings.
            videoRenderingSettingsSetOnPresentation.set(false)
            // Moves on synchronously, to DESTROYED for a destroy and otherwise to IDLE.
            if (unloadTrigger.isDestroyed) {
                doTrigger(Triggers().Destroy())
            } else {
                doTrigger(Triggers().Idle())
            }
        }
    }
}
