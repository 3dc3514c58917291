package com.amazon.video.sdk.player

import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener
import com.amazon.avod.media.events.AloysiusCyclicEventMasterController
import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoPresentationEventListener
import com.amazon.avod.playback.AudioTrackChangeListener
import com.amazon.avod.playback.BufferingAnalysis
import com.amazon.avod.playback.PlaybackBufferEventType
import com.amazon.avod.playback.PlaybackContentEventListener
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.PlaybackSessionBufferEventListener
import com.amazon.avod.playback.PlaybackStateEventListener
import com.amazon.avod.playback.PlaybackTimeDataEventListener
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.reporting.PlaybackReportingEventListener
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.TimelineDelegate
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.google.common.base.Optional
import com.google.common.collect.Range
import java.util.concurrent.atomic.AtomicBoolean

class PlayerImpl : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player, RothkoPlayer {
    /**
     * Client-facing playback state. It is compared before emitting PlaybackStateChange so that
     * each transition is reported once.
     */
    enum class ClientPlaybackState {
        Uninitialized, Playing, Pausing, Paused
    }

    private var isUIPlayerV2 = false
    private var recapSlateLoopRunner: CoroutineLoopRunner? = null
    private lateinit var videoPlayer: VideoPlayer
    private val config: PlayerConfig
    private val timelineDelegate: TimelineDelegate
    private val aloysiusCyclicEventMasterController: AloysiusCyclicEventMasterController
    private val shouldVerifyIfPlayerInitialized: Boolean
    private val shouldReportStallEventInPlayerSdk: Boolean
    private var periodDurationsInMs: List<Range<Long>>
    private val isContentAfterSlateReady: AtomicBoolean
    private var currentTimeline: Timeline
    private val playerImplLogPrefix: String
    private val playbackStateChangeEventListenerSet: Set<EventListener<PlayerEvent.PlaybackStateChange>>
    private val playbackStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.PlaybackStateChange>>
    private val playbackContentStateChangeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>
    private val playbackContentStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>
    private val playbackTimelineChangeEventListenerSet: Set<EventListener<PlayerEvent.TimelineChange>>
    private val playbackTimelineChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.TimelineChange>>
    private val mainContentOffsetMsUpdateMutex: Any
    private val seekOverride: AtomicBoolean
    private var videoPresentation: VideoPresentation? = null
    private var adPlanUpdateListener: AdPlanUpdateListener? = null
    private var currentContentState: ContentState? = null
    private var currentAdPlan: AdPlan? = null

    inner class PlaybackAdPlanUpdateListener : AdPlanUpdateListener {
        override fun onPlanUpdated(plan: AdPlan) {
            // Plan updates are handled on the executor, in the same order as other posted work
            // that reads or replaces the timeline.
            postToExecutor {
                PlayerDLog.logf("$playerImplLogPrefix PlaybackAdPlanUpdateListener.onPlanUpdated")

                // When verification is enabled, updates arriving before the video player is
                // initialized are skipped, not queued, so they are lost.
                if (shouldVerifyIfPlayerInitialized) {
                    PlayerDLog.logf("$playerImplLogPrefix checking for UninitializedVideoPlayer")
                    if (!checkVideoPlayerInitialized(false)) {
                        PlayerDLog.logf("$playerImplLogPrefix Player is an UninitializedVideoPlayer. Skipping onPlanUpdated")
                        return@postToExecutor
                    }
                }

                // Callbacks from a listener that has since been replaced or detached are dropped,
                // so a stale plan never overwrites the timeline built for the current playback.
                if (adPlanUpdateListener != this) {
                    PlayerDLog.warnf("$playerImplLogPrefix:PlaybackAdPlanUpdateListener ignoring onPlanUpdated as listener is not attached to player")
                    return@postToExecutor
                }

                // Plans without playable ads are ignored entirely, and currentAdPlan keeps its
                // previous value.
                if (plan.hasPlayableAds()) {
                    currentAdPlan = plan

                    // A plan update rebuilds the timeline only while it still holds exactly one
                    // item. Once it holds more, later changes arrive through onTimelineUpdated
                    // instead.
                    if (currentTimeline.items.size == 1) {
                        setCurrentTimeline(timelineDelegate.updateTimeline(videoPresentation, currentAdPlan, periodDurationsInMs, getPlaybackResources(), currentContent))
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
                // This rebuild reuses currentAdPlan as last stored by onPlanUpdated, which may
                // still be null if no playable plan has arrived.
                setCurrentTimeline(timelineDelegate.updateTimeline(videoPresentation, currentAdPlan, periodDurationsInMs, getPlaybackResources(), currentContent))
                // Unlike onPlanUpdated, time data is re-seeded from the player's current absolute
                // position, because the rebuilt timeline may shift where that position falls.
                val absolutePosition = videoPlayer.currentAbsolutePosition
                initializeTimeData(absolutePosition)
                onPlayerEvent(PlayerEvent.TimelineChange(currentTimeline), playbackTimelineChangeEventListenerSet, playbackTimelineChangeOneTimeEventListenerSet)
            }
        }
    }

    inner class PlaybackAudioTrackChangeListenerImpl : AudioTrackChangeListener {
        override fun onAudioTrackChangeStarted(currentTrackId: Optional<String?>, desiredTrackId: Optional<String?>) {
            // Track switches report Waiting and then Ready regardless of buffering events, so
            // listeners may see extra ContentStateChange events.
            onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Waiting), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
        }

        override fun onAudioTrackChangeCompleted(status: AudioTrackChangeListener.Status) {
            onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
            // A completed track switch resumes playback only if the client state was Paused. The
            // event is emitted before the state is updated, matching the other Playing
            // transitions.
            if (externalPlaybackState === ClientPlaybackState.Paused) {
                doTriggerAsync(Triggers().Play())
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Playing), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
                externalPlaybackState = ClientPlaybackState.Playing
            }
        }
    }

    inner class PlaybackContentStateChangeEventListenerImpl : PlaybackContentEventListener by AbstractPlaybackContentEventListener {
        override fun onContentMetadataAvailable(availableVideoResolutions: Array<VideoResolution?>?, videoFramerateFps: Double) {
            // Waiting is suppressed once content is Ready, and while the recap slate is looping,
            // so the slate is not reported as stalled.
            if (currentContentState != ContentState.Ready) {
                if (recapSlateLoopRunner?.isLooping != true) {
                    onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Waiting), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
                }
            }
        }
    }

    inner class PlaybackSessionBufferEventListenerImpl : PlaybackSessionBufferEventListener by AbstractPlaybackSessionBufferEventListener {
        override fun onBufferStart(type: PlaybackBufferEventType, playbackEventContext: PlaybackEventContext, bufferingAnalysis: BufferingAnalysis?) {
            // The stall report is independent of the slate check, so stalls are still reported
            // while the slate loops.
            if (recapSlateLoopRunner?.isLooping != true) {
                onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Waiting), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
            }
            if (shouldReportStallEventInPlayerSdk) {
                reportStallEvent(type, playbackEventContext, bufferingAnalysis)
            }
        }

        override fun onBufferEnd(type: PlaybackBufferEventType?, playbackEventContext: PlaybackEventContext?) {
            // In UI player v2, a buffer end during the recap slate loop only records that the
            // following content is ready. Ready is not emitted here in that case.
            if (isUIPlayerV2 && recapSlateLoopRunner?.isLooping == true) {
                isContentAfterSlateReady.set(true)
            } else {
                onPlayerEvent(PlayerEvent.ContentStateChange(ContentState.Ready), playbackContentStateChangeEventListenerSet, playbackContentStateChangeOneTimeEventListenerSet)
            }
        }
    }

    inner class PlaybackStateEventListenerImpl : PlaybackStateEventListener by AbstractPlaybackStateEventListener {
        override fun onStart(playbackEventContext: PlaybackEventContext?) {
            // Playing is emitted only when coming from a non-playing client state, so repeated
            // starts don't duplicate the event. The state itself is always set to Playing.
            if (externalPlaybackState == ClientPlaybackState.Uninitialized || externalPlaybackState == ClientPlaybackState.Paused || externalPlaybackState == ClientPlaybackState.Pausing) {
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Playing), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
            }
            externalPlaybackState = ClientPlaybackState.Playing
            aloysiusCyclicEventMasterController.onPlaybackStarted()

            // For QuickClip content, a pause that put the state machine into PAUSED before
            // playback actually started is applied here. Pausing is recorded first, so the later
            // onPause still emits Paused.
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
            // A resume while already Playing emits nothing, but the state is still forced to
            // Playing.
            if (externalPlaybackState != ClientPlaybackState.Playing) {
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Playing), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
            }
            externalPlaybackState = ClientPlaybackState.Playing
        }

        override fun onPause(playbackEventContext: PlaybackEventContext?) {
            // Paused is emitted once per transition; repeated pause callbacks are absorbed.
            if (externalPlaybackState != ClientPlaybackState.Paused) {
                onPlayerEvent(PlayerEvent.PlaybackStateChange(PlaybackState.Paused), playbackStateChangeEventListenerSet, playbackStateChangeOneTimeEventListenerSet)
                externalPlaybackState = ClientPlaybackState.Paused
            }
        }

        override fun onStop(playbackEventContext: PlaybackEventContext?) {
            aloysiusCyclicEventMasterController.onPlaybackStopped()
        }

        override fun onSeekStart(targetSeekTime: TimeSpan?, playbackEventContext: PlaybackEventContext?) {
            // A null seek target is logged and ignored; seekOverride stays unchanged.
            if (targetSeekTime == null) {
                PlayerDLog.warnf("$playerImplLogPrefix:Provided seek time is null")
                return
            }

            // The override flag and the time data seeded at the seek target are set together under
            // the same mutex, so no reader of that lock sees one without the other.
            synchronized(mainContentOffsetMsUpdateMutex) {
                seekOverride.set(true)
                initializeTimeData(targetSeekTime.totalMilliseconds, true)
            }
        }
    }

    inner class PlaybackTimeDataChangeEventListenerImpl : PlaybackTimeDataEventListener {
        override fun onTimeDataChange(currentPositionInMs: Long) {
            initializeTimeData(currentPositionInMs)
        }
    }

    /**
     * The state's type is fixed at construction and returned unchanged by getType.
     */
    abstract class PlayerFeatureState(player: PlayerImpl, private val _type: PlayerFeatureState.Type) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {
        override fun getType(): Type {
            return _type
        }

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

    /**
     * Holds per-presentation reporting flags for open, exit and watch-session reuse.
     * resetPlaybackReporting clears all three at once.
     */
    inner class PlayerVideoPresentationEventListener constructor(private val listenerContent: ContentConfig) : VideoPresentationEventListener by AbstractVideoPresentationEventListener, PlaybackReportingEventListener {
        private var isInternalPlayerTransitionTriggered = false
        private var isPresentationDestroyTriggered = false
        fun onPresentationDestroyTriggered() {
            isPresentationDestroyTriggered = true
        }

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

        override fun resetPlaybackReporting() {
            playbackOpenReported = false
            playbackExitReported = false
            shouldReuseWatchSessionId = false
        }

        fun isInternalPlayerTransitionTriggered(): Boolean {
            return isInternalPlayerTransitionTriggered
        }

        override fun onPrepared(preparedVideoPresentation: VideoPresentation, playbackDataSource: PlaybackDataSource) {
            postToExecutor {
                // Once destroy has been triggered, a late onPrepared no longer replaces
                // videoPresentation. The check runs inside the posted block, so it sees the flag
                // as of execution, not as of the callback.
                if (isPresentationDestroyTriggered || isInternalPlayerTransitionTriggered) {
                    PlayerDLog.logf("%s: isInternalPlayerTransitionTriggered: %s", playerImplLogPrefix, isInternalPlayerTransitionTriggered)
                    return@postToExecutor
                }
                videoPresentation = preparedVideoPresentation
            }
        }
    }
}
