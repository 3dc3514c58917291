package com.amazon.video.sdk.player

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.ads.AdEnabledVideoPresentation
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.ads.internal.EmptyAdPlan
import com.amazon.avod.media.events.AloysiusMicroTraceReporter
import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoPresentationEventListener
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.xray.XRayFragmentBase
import com.amazon.video.sdk.avod.playbackclient.debug.DebugDialogFeature
import com.amazon.video.sdk.player.audiofocus.PlayerAudioFocusManager
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.reporting.PlaybackReportingEventListener
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.TimelineDelegate
import com.amazon.video.sdk.stream.StreamEvent
import com.amazon.video.sdk.stream.StreamFeatureImpl
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.google.common.base.Optional
import com.google.common.collect.Range
import java.util.concurrent.atomic.AtomicBoolean

/**
 * PlayerImpl exposes the APIs from the generic Player interface and listens to playback events from VideoPresentation
 */
class PlayerImpl : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player, RothkoPlayer {
    private var isRothkoUI: Boolean
    private var isUIPlayerV2: Boolean
    @Volatile
    private var loopingModeInternal: LoopingMode? = null
    internal var recapSlateLoopRunner: CoroutineLoopRunner? = null
    private lateinit var videoPlayer: VideoPlayer
    private val timelineDelegate: TimelineDelegate
    private val debugDialogFeature: DebugDialogFeature
    private val isSDKPlayer: Boolean
    private val shouldPrepareWithAbsoluteTimecode: Boolean
    private var periodDurationsInMs: List<Range<Long>>
    /**
     * Set when the Ready event is held back because the recap slate loop is still running.
     */
    internal val isContentAfterSlateReady = AtomicBoolean()
    private var currentTimeline: Timeline
    private val playerImplLogPrefix: String

    /**
     * Gates the one-time onPrepared calls to the stream and preview asset features.
     */
    private val hasPrepared = AtomicBoolean()
    private val isStartMicroTraceCalled = AtomicBoolean()
    private val isStopMicroTraceCalled = AtomicBoolean()
    /**
     * Each event type has a regular listener set and a one-time set, and both are passed together
     * to onPlayerEvent.
     */
    internal val playbackContentStateChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>>
    internal val playbackContentStateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>>
    private val playbackTimelineChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimelineChange>>
    private val playbackTimelineChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.TimelineChange>>
    private val audioFocusFeature: PlayerAudioFocusManager
    private var videoOptions: VideoOptions? = null
    private var videoPresentation: VideoPresentation? = null
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null
    private var currentAdPlan: AdPlan
    private var aloysiusPlaybackReporter: AloysiusPlaybackReporter? = null
    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null
    private var aloysiusMicroTraceReporter: AloysiusMicroTraceReporter? = null
    override val streamFeature: StreamFeatureImpl

    /**
     * Each state's type is fixed at construction, and getType always returns it.
     */
    abstract class PlayerFeatureState(player: PlayerImpl, private val _type: Type) :
        StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {

        override fun getType(): Type = _type

        abstract override fun enter(trigger: Trigger<Triggers.Type>)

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
    }

    inner class PlayerVideoPresentationEventListener(private val listenerContent: ContentConfig) :
        VideoPresentationEventListener, PlaybackReportingEventListener {
        // onDestroy can be triggered while onPrepared is still in progress.
        private var isPresentationDestroyTriggered: Boolean = false

        override fun onPlaybackResourcesAvailable(playbackResources: PlaybackResourcesInterface) {
            // Callbacks are handed to the player's executor rather than doing their work on the
            // calling thread.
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

        override fun onPrepared(preparedVideoPresentation: VideoPresentation, playbackDataSource: PlaybackDataSource) {
            postToExecutor {
                // Even when onPrepared is ignored, Ready is still emitted, so regular and one-time
                // content state listeners still receive it.
                if (isPresentationDestroyTriggered) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlayerVideoPresentationEventListener for %s ignoring onPrepared as presentation destroy has been triggered", listenerContent)
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
                    return@postToExecutor
                }
                // A listener that has been replaced by another one is stale; its onPrepared must
                // not overwrite the player's reporters, timeline or features.
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlayerVideoPresentationEventListener for %s ignoring onPrepared as listener is not attached to player",
                        listenerContent)
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
                    return@postToExecutor
                }
                // Ignore the passed in presentation as we already created a video presentation earlier
                // and want to reference the same object across the player implementation
                if (videoPresentation == null) {
                    setPresentationAndAttachListeners(preparedVideoPresentation)
                }
                // videoPlayer is lateinit, and reading it before assignment throws, so this check
                // has to come before the reporter lookups below.
                checkVideoPlayerInitialized()
                // initialize the audio focus manager
                audioFocusFeature.initialize(sdkConfig.context.applicationContext)

                // Get playback reporters for metrics in the private function reportPlaybackExperiences
                // Don't assume the reporters are the same just because they are both Aloysius
                aloysiusPlaybackReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.playbackReporter
                aloysiusInteractionReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.aloysiusInteractionReporter
                // The micro trace reporter is kept once obtained, while the other reporters are
                // refreshed on every prepare.
                if (aloysiusMicroTraceReporter == null) {
                    aloysiusMicroTraceReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.aloysiusMicroTraceReporter
                }
                aloysiusErrorEventReporter = videoPlayer.getPlaybackExperienceController().getAloysiusReporter()?.aloysiusErrorEventReporter

                // getAndSet makes the PlayerInit stop trace report at most once per player, even
                // if onPrepared fires again for later content.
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
                if (params != null) {
                    val clientId = params.clientId
                    if (clientId != null) {
                        aloysiusPlaybackReporter?.setClientId(clientId)
                    }
                }

                // Make reporting calls to Aloysius once the video player is prepared and all the necessary live
                // components/reporters have been initialized
                reportPlaybackExperiences()
                // Presentations without ads get EmptyAdPlan, so currentAdPlan is never null when
                // the timeline is built.
                currentAdPlan = (preparedVideoPresentation as? AdEnabledVideoPresentation)?.adPlan ?: EmptyAdPlan.INSTANCE
                val contentSession = videoPlayer.contentSession
                // Period ranges are rebuilt only when a content session exists; otherwise the
                // previous value of periodDurationsInMs is kept. Zero or negative durations are
                // dropped, running sums give the boundaries, and adjacent boundaries become open
                // ranges. For example, durations [1000, 0, 2000] become boundaries [0, 1000, 3000]
                // and ranges (0..1000) and (1000..3000). Open ranges exclude both ends, so a
                // position of exactly 0, 1000 or 3000 falls in no range. An empty duration list
                // gives boundaries [0] and no ranges. A null duration list throws here, and so
                // does a context that is not a ContentSessionContext.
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
                // This must run after the ad plan and period ranges above are updated, because the
                // timeline is built from both.
                currentTimeline = timelineDelegate.updateTimeline(preparedVideoPresentation,
                    currentAdPlan,
                    periodDurationsInMs,
                    playbackResources,
                    currentContent)
                PlayerDLog.logf("$playerImplLogPrefix:Prepared Timeline: ${currentTimeline}")
                // Use the absolute position when preparing with an absolute timecode, otherwise the current position
                val position = if (shouldPrepareWithAbsoluteTimecode) videoPlayer.currentAbsolutePosition else videoPlayer.currentPosition
                // The time data starts from the position read just above, in the same absolute or
                // relative form chosen by shouldPrepareWithAbsoluteTimecode.
                initializeTimeData(position)
                // Stream and preview asset features are only initialized once, and only for the SDK player,
                // UIPlayerV2 or multiview
                if ((isSDKPlayer && !isRothkoUI || isUIPlayerV2 || isInMultiview()) && !hasPrepared.getAndSet(true)) {
                    streamFeature.onPrepared(preparedVideoPresentation)
                    videoPreviewAssetFeature.onPrepared(preparedVideoPresentation)
                } else {
                    PlayerDLog.logf("Skipping initialization of streamFeature and videoPreviewAssetFeature as isSDKPlayer(%s) isRothkoUI (%s) isMultiview (%s)", isSDKPlayer, isRothkoUI, isInMultiview())
                }
                audioControlFeature.onPrepared(preparedVideoPresentation)
                debugDialogFeature.onPrepared(preparedVideoPresentation)
                playlistFeature.onPrepared(preparedVideoPresentation)
                reportingFeature.onPrepared(preparedVideoPresentation)
                ivaPlayerFeature.onPrepared(preparedVideoPresentation)
                pauseAdsPlayerFeature.onPrepared(preparedVideoPresentation)
                // Unlike the guarded onPrepared calls above, this listener attachment and
                // registration run on every prepare.
                streamFeature.attachListener(preparedVideoPresentation)
                streamFeature.on(StreamEvent.ActiveVariantChange::class.java, ActiveVariantChangeListener(this@PlayerImpl))

                videoRenderingSettings.parentView?.let {
                    streamFeature.onParentViewChanged(it)
                    debugDialogFeature.onParentViewChanged(it)
                }

                // UNKNOWN means no preference was set, so the renderer keeps its own limit.
                if (videoRenderingSettings.maxVideoResolution != VideoResolution.ResolutionBand.UNKNOWN) {
                    videoPresentation?.player?.playbackExperienceController?.changeMaxResolution(videoRenderingSettings.maxVideoResolution)
                }
                // The resolution band is mapped to a quality level and applied as an override only
                // when a band was chosen.
                if (videoRenderingSettings.videoResolution != VideoResolution.ResolutionBand.UNKNOWN) {
                    val defaultQuality = streamFeature.getQualityLevelFromResolutionBand(videoRenderingSettings.videoResolution)
                    videoPresentation?.player?.playbackExperienceController?.overrideVideoQuality(defaultQuality)
                }
                // A looping mode set before this presentation existed is applied now, so it
                // carries over to each newly prepared presentation.
                loopingModeInternal?.let {
                    videoPresentation?.player?.playbackExperienceController?.setLoopingMode(
                        toRendererLoopingMode(it)
                    )
                }

                // An empty timeline is not broadcast to timeline listeners.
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

        override fun onStarted(presentation: VideoPresentation, dataSource: PlaybackDataSource) {
            postToExecutor {
                onStartedAction(this, this@PlayerImpl, presentation)
            }
        }

        fun onStartedAction(listener: PlayerVideoPresentationEventListener, impl: PlayerImpl, presentation: VideoPresentation) {

        }
    }
}
