package com.amazon.video.sdk.player

import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.ads.internal.EmptyAdPlan
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener
import com.amazon.avod.media.events.AloysiusConfig
import com.amazon.avod.media.events.AloysiusMicroTraceReporter
import com.amazon.avod.media.events.AloysiusMultiplayerReporter
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.UserWatchSessionIdManager
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter
import com.amazon.avod.playbackclient.presentation.CachedVideoPresentation
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.multiplayer.PlayerState
import com.amazon.video.sdk.player.PlayerImpl.PlayerFeatureState.Type
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.TimeDataImpl
import com.amazon.video.sdk.player.timeline.TimelineImpl
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.google.common.collect.Range
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class PlayerImpl :
    BlockingStateMachine<Type, Triggers.Type>(), Player, RothkoPlayer {

    /**
     * The state type is fixed at construction and returned unchanged by getType.
     */
    abstract class PlayerFeatureState constructor(player: PlayerImpl, private val _type: Type):
        StateBase<Type, Triggers.Type>(player) {
        override fun getType(): Type {
            return _type
        }

        abstract override fun enter(trigger: Trigger<Triggers.Type>)

        enum class Type {
            IDLE, LOADING, PLAYING, PAUSED, SEEKING, UNLOADING, DESTROYED, ERROR, BLOCKED
        }
    }

    internal inner class UnloadingState(player: PlayerImpl): PlayerFeatureState(player,
        Type.UNLOADING) {
        override fun enter(trigger: Trigger<Triggers.Type>) {
            // A trigger that is not an Unload is logged and ignored, with no transition, so the
            // machine stays in UNLOADING.
            val unloadTrigger = trigger as? Triggers.Unload ?: run {
                PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Unload")
                return
            }

            dispatchPlayerToPool(PlayerState.Unloading, playerId, currentContent)

            // Teardown runs only when there is loaded content and the new content differs from it.
            // Unloading into the same content skips the reset but still clears the presentation
            // flag and transitions below.
            if (currentContent != null && currentContent != unloadTrigger.newContent) {
                PlayerDLog.logf(
                    "$playerImplLogPrefix: " +
                            "Unloading existing content as it does not match the new content"
                )

                // Interaction stop is reported only when the old content is being replaced, not on
                // a plain unload with no new content.
                if (unloadTrigger.newContent != null) {
                    reportInteractionStop()
                }

                periodDurationsInMs = emptyList()
                // While an internal player transition is in progress, the slate model and recap
                // loop runner are kept so they carry over.
                if (videoPresentationEventListener == null
                    || !videoPresentationEventListener!!.isInternalPlayerTransitionTriggered()) {
                    currentSlateModel = null
                    recapSlateLoopRunner?.stop()
                    recapSlateLoopRunner = null
                }

                // Captured before fields are reset. A null value here also decides the
                // non-multiplayer session id removal further down.
                val currentMultiplayerState = innerPlayerConstraint.multiplayerState
                currentMultiplayerState?.let { multiplayerState ->
                    if (multiplayerState.shouldReuseWatchSessionId &&
                        shouldAllowWatchSessionIdReuse) {
                        videoPresentationEventListener?.reuseWatchSessionId()
                    }

                    // The exit event is sent only if an open was reported. Clearing the flag keeps
                    // it from being sent twice.
                    if (isMultiplayerOpenReported.get()) {
                        aloysiusMultiplayerReporter.onPlayerExitMultiplayerExperience(
                            mapToReportableExperienceType(multiplayerState.experienceType),
                            mapToReportableViewportPosition(multiplayerState.viewportPosition),
                            multiplayerState.audioFocus,
                            multiplayerState.activeStreamCount,
                            multiplayerState.titleId)
                        isMultiplayerOpenReported.set(false)
                    }

                    // The specification is read here because it is cleared further down this
                    // method.
                    if (videoSpecification?.multiviewType
                        == MultiviewType.CLIENT_SIDE_MULTIVIEW &&
                        videoPresentationEventListener?.shouldReuseWatchSessionId() != true) {
                        UserWatchSessionIdManager.getInstance()
                            .remove(multiplayerState.titleId, true, false)
                    }
                }

                // On UI player v2 during rapid recap, the forwarding cache entry, the watch
                // session id and the playback resources are kept for reuse.
                if (!isUIPlayerV2 || !isInRapidRecap()) {
                    currentContent?.let { currentContent ->
                        removeFromForwardingPlaybackResourcesCache(
                            getPlaybackResourcesData(currentContent)
                        )

                        // Only for non-multiplayer playback. Multiplayer session ids are handled
                        // in the block above.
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
                currentPlayerError = null
                currentContentError = null
                // Cleared so the next content can report its own fatal error.
                hasFatalErrorBeenReported.set(false)

                aloysiusPlayerReporter = null
                currentContent = null
                cachedVideoPresentation = null
                videoPresentation = null
                adPlanUpdateListener = null
                videoPlayer = UninitializedVideoPlayer()
                currentTimeline = TimelineImpl()
                currentTimeData = TimeDataImpl(null, 0, null, 0)
                // Must run before videoSpecification is cleared, since the presentation is looked
                // up by that specification.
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

                // Rendering settings, zoom and stream intent survive a content swap and are reset
                // only when the player is being destroyed.
                if (unloadTrigger.isDestroyed) {
                    videoRenderingSettings = VideoRenderingSettings()
                    zoomLevelInternal = ZoomLevel.Native
                    streamIntent = StreamIntent.Engaged
                }
                isAdBreakPlayed.set(false)
                seekPosition.set(0)
                isPlaying.set(false)
                hasPrepared.set(false)
                aloysiusMicroTraceReporter = null
                isStartMicroTraceCalled.set(false)
                isStopMicroTraceCalled.set(false)

                terminatePlayerFeatures()
            }
            // Cleared on every unload, so rendering settings are applied again to the next
            // presentation.
            videoRenderingSettingsSetOnPresentation.set(false)
            // Leaves UNLOADING for DESTROYED when destruction was requested, otherwise for IDLE
            // ready for new content.
            if (unloadTrigger.isDestroyed) {
                doTrigger(Triggers().Destroy())
            } else {
                doTrigger(Triggers().Idle())
            }
        }
    }

    private lateinit var config:
            PlayerConfig

    private lateinit var periodDurationsInMs:
            List<Range<Long>>

    private lateinit var playerImplLogPrefix:
            String

    private lateinit var seekPosition:
            AtomicLong

    private lateinit var presentationCache:
            PresentationCache

    private lateinit var aloysiusMultiplayerReporter:
            AloysiusMultiplayerReporter

    private lateinit var videoPlayer:
            VideoPlayer

    private lateinit var videoRenderingSettingsSetOnPresentation:
            AtomicBoolean

    private lateinit var isPlaying:
            AtomicBoolean

    private lateinit var hasPrepared:
            AtomicBoolean

    private lateinit var innerPlayerConstraint:
            PlayerConstraint

    private var currentTimeData: TimeData? = null

    internal var currentSlateModel: SlateModel? = null
    internal var recapSlateLoopRunner: CoroutineLoopRunner? = null
    private var isUIPlayerV2 = false
    private var hasFatalErrorBeenReported = AtomicBoolean(false)
    private val isAdBreakPlayed = AtomicBoolean(false)
    private val isMultiplayerOpenReported = AtomicBoolean(false)
    private var videoSpecification: VideoSpecification? = null
    private var videoOptions: VideoOptions? = null
    private var currentStoragePath: File? = null
    private var cachedVideoPresentation: CachedVideoPresentation? = null
    private var videoPresentation: VideoPresentation? = null
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null
    private var adPlanUpdateListener: AdPlanUpdateListener? = null
    private var aloysiusPlayerReporter: AloysiusPlayerReporter? = null
    private var videoRenderingSettings: VideoRenderingSettings? = null
    /**
     * Volatile so a zoom level written on one thread is seen by readers on other threads.
     */
    @Volatile
    private var zoomLevelInternal: ZoomLevel? = null
    private var currentPlayerError: PlaybackError? = null
    private var currentContentError: PlaybackError? = null
    private var currentAdPlan: AdPlan = EmptyAdPlan.INSTANCE
    private var shouldAllowWatchSessionIdReuse = false
    private var aloysiusMicroTraceReporter: AloysiusMicroTraceReporter? = null
    private lateinit var isStartMicroTraceCalled: AtomicBoolean
    private lateinit var isStopMicroTraceCalled: AtomicBoolean
}
