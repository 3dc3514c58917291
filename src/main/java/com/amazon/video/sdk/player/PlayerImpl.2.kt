package com.amazon.video.sdk.player

import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.crashreporting.CrashMetadataReporter
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.events.AloysiusConfig
import com.amazon.avod.media.events.AloysiusCyclicEventMasterController
import com.amazon.avod.media.events.AloysiusMultiplayerReporter
import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.events.model.AloysiusPlayerCapabilityReporter
import com.amazon.avod.media.framework.MediaSystemSharedDependencies
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.playbackclient.presentation.LimitedInstancePresentationCache
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.avod.playbackclient.presentation.PresentationCacheConfig
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim
import com.amazon.avod.userdownload.PVDownloadsPlayerShim
import com.amazon.video.sdk.PlayerSdkConfig
import com.amazon.video.sdk.avod.playbackclient.debug.DebugDialogFeature
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.pauseads.PauseAdsPlayerFeatureImpl
import com.amazon.video.sdk.player.playlist.PlaylistFeatureFactory
import com.amazon.video.sdk.player.playlist.PlaylistFeatureFactoryImpl
import com.amazon.video.sdk.player.timeline.TimelineDelegate
import com.amazon.video.sdk.player.util.VideoPlayerUtils
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeatureImpl
import com.amazon.video.sdk.stream.StreamFeatureImpl
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Player implementation */
class PlayerImpl(
    playerSdkConfig: PlayerSdkConfig,
    private val playerConfig: PlayerConfig,
    private val localContentManager: LocalContentManager,
    private val playerDispatcher: PlayerDispatcher,
    private val executorService: ExecutorService =
        MoreExecutors.listeningDecorator(
            ScheduledExecutorBuilder
                .newBuilderFor(PLAYER_IMPL_THREAD_NAME)
                .withFixedThreadPoolSize(SINGLE_THREAD_POOL_SIZE)
                .allowCoreThreadExpiry(THREAD_TIMEOUT_MINUTES, TimeUnit.MINUTES)
                .build() as ScheduledExecutorService,
        ),
    presentationCache: PresentationCache = LimitedInstancePresentationCache.getInstance(),
    private val timeline: TimelineDelegate = TimelineDelegate(),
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
    private val pvDownloadManagerPlayerShim: PVDownloadManagerPlayerShim =
        PVDownloadsPlayerShim.getInstance().playerDownloadManagerProxy,
    private val networkConnectionManager: NetworkConnectionManager = NetworkConnectionManager.getInstance(),
    private val debugDialogFeature: DebugDialogFeature =
        DebugDialogFeature(
            playerConfig,
        ),
    private val videoSpecUtil: VideoSpecUtil = VideoSpecUtil(),
    private val multiTrackAudioUtils: MultiTrackAudioUtils = MultiTrackAudioUtils(),
    private val isSDKPlayer: Boolean = MediaSystemSharedDependencies.getInstance().isSDKPlayer,
    private val videoPlayerUtils: VideoPlayerUtils = VideoPlayerUtils(),
    private val ivaPlayerFeatureImpl: IvaPlayerFeatureImpl = IvaPlayerFeatureImpl(),
    private val pauseAdsPlayerFeatureImpl: PauseAdsPlayerFeatureImpl = PauseAdsPlayerFeatureImpl(),
    crashMetadataReporter: CrashMetadataReporter = playerSdkConfig.crashMetadataReporter,
    private val shouldReportPlayerSdkSeek: Boolean = AloysiusConfig.getInstance().shouldReportPlayerSdkSeek(),
    private val aloysiusMultiplayerReporter: AloysiusMultiplayerReporter =
        AloysiusReportingExtensions.getInstance().getAloysiusMultiplayerReporter()!!,
    private val aloysiusPlayerCapabilityReporter: AloysiusPlayerCapabilityReporter =
        AloysiusReportingExtensions.getInstance().getAloysiusPlayerCapabilityReporter()!!,
    private val shouldReportUninitializedPlayerAsFatal: Boolean =
        AloysiusConfig.getInstance().shouldReportUninitializedPlayerAsFatal(),
    private val shouldVerifyPlayerIsInitialized: Boolean =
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
    // Base for each state of the player state machine. A subclass is tied to one Type, fixed when
    // it is built.
    abstract class PlayerFeatureState(
        player: PlayerImpl,
        private val _type: Type,
    ) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {
        /**
         * State keys for the machine, which is declared over this enum and Triggers.Type. Adding a
         * value adds a state key, not a state object, so a matching state must also exist.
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
            BLOCKED,
        }

        /**
         * Returns the constructor value, so a state's type never changes after it is created.
         */
        override val type: Type
            get() = _type

        /**
         * Abstract so every concrete state supplies its own entry behaviour. It is given the
         * trigger that led into the state.
         */
        abstract override fun enter(trigger: Trigger<Triggers.Type>)
    }

    // These constants are used only by the default executorService argument.
    companion object {
        /**
         * Thread name given to the default executor, so its work shows as PlayerImpl in thread
         * dumps.
         */
        private const val PLAYER_IMPL_THREAD_NAME = "PlayerImpl"
        /**
         * Passed as the fixed pool size of the default executor, so it has a single thread and its
         * tasks do not run concurrently. An executorService passed in by the caller ignores this
         * and the other constants here.
         */
        private const val SINGLE_THREAD_POOL_SIZE = 1
        /**
         * Read with TimeUnit.MINUTES, so the default executor's idle thread may expire after one
         * minute and is not held for the player's whole life.
         */
        private const val THREAD_TIMEOUT_MINUTES = 1L
    }
}
