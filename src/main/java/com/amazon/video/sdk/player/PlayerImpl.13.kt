package com.amazon.video.sdk.player

import com.amazon.avod.content.config.RapidRecapConfig
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.error.StandardErrorCode
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoPresentationEventListener
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.playback.player.actions.TimeCodePositionType
import com.amazon.avod.playbackclient.presentation.CachedVideoPresentation
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.playbackresourcev2.SlateType
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.player.audiofocus.AudioFocusConfig
import com.amazon.video.sdk.player.audiofocus.PlayerAudioFocusManager
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.reporting.PlaybackReportingEventListener
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.TimeUnit
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.min

// The class members used below and declared in the rest of the class are:
//   internal var currentContent: ContentConfig?  (read from currentContent$android_video_player_sdk_release)
//   internal val currentPlaybackResources: PlaybackResourcesInterface?
//   val streamFeature: StreamFeatureImpl
//   val videoPreviewAssetFeature: VideoPreviewAssetFeatureImpl
//   val playlistFeature: PlaylistFeatureImpl
//   val reportingFeature: ReportingFeatureImpl
//   val renderingConfig: RenderingConfig
//   fun setExternalPlaybackState(externalPlaybackState: ClientPlaybackState)
//   private fun reportOnMultiplayerStateChange(oldState: MultiplayerState?, newState: MultiplayerState?)
//   fun play()
//   fun doTrigger(trigger: Trigger<Triggers.Type>): Boolean
//   fun doTriggerAsync(trigger: Trigger<Triggers.Type>)
//   fun <E : PlayerEvent> onPlayerEvent(playerEvent: E, playbackEventListenerSet: Set<EventListener<E>>, playbackEventOneTimeListenerSet: Set<EventListener<E>>)
//   fun handleMediaError(errorCode: MediaErrorCode?)
//   private fun reportPlaybackOpen()
//   fun reportPlaybackExit()
//   private fun postToExecutor(command: Runnable)
//   private fun shutdownPlayerExecutor()
//   private fun getPlayableRange(): PlayableRange
//   private fun checkVideoPlayerInitialized(isFatal: Boolean): Boolean  (isFatal has a default value)
//   private fun isInMultiview(): Boolean
//   private fun isInRapidRecap(): Boolean
//   internal fun setRenderingSettingsAndStartPlayback()
//   internal fun startAction(content: ContentConfig, renderingConfig: RenderingConfig)
//   private fun startRecapSlateLoopRunner(slateModel: ContentMetadata.SlateModel, minDisplayDurationInSeconds: Int, maxDisplayDurationInSeconds: Int)
//   fun isPlaybackOpenReported(): Boolean
//   fun onPrepared(preparedVideoPresentation: VideoPresentation, playbackDataSource: PlaybackDataSource)
//   fun onStarted(presentation: VideoPresentation, dataSource: PlaybackDataSource)
class PlayerImpl(
    private val config: PlayerConfig,
    playerDispatcher: PlayerDispatcher,
    isSDKPlayer: Boolean,
    isSequentialPlayerOperationEnabled: Boolean,
    destroyedLatch: CountDownLatch,
    playerImplLogPrefix: String,
    isPlaying: AtomicBoolean,
    isMultiplayerOpenReported: AtomicBoolean,
    seekPosition: AtomicLong,
    playbackStateChangeEventListenerSet: Set<EventListener<PlayerEvent.PlaybackStateChange>>,
    playbackStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.PlaybackStateChange>>,
    playbackContentStateChangeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>,
    playbackContentStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>,
    playbackTimelineEndedEventListenerSet: Set<EventListener<PlayerEvent.TimelineEnded>>,
    playbackTimelineEndedOneTimeEventListenerSet: Set<EventListener<PlayerEvent.TimelineEnded>>,
    audioFocusFeatureImpl: PlayerAudioFocusManager
) : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player, RothkoPlayer {

    private val playerDispatcher: PlayerDispatcher
    private val isSDKPlayer: Boolean
    private val isSequentialPlayerOperationEnabled: Boolean
    private val destroyedLatch: CountDownLatch
    /**
     * Set as the final step of the onTerminated task.
     */
    private var onVideoPresentationTerminated = false
    private var hasFatalErrorBeenReported = AtomicBoolean(false)
    private val playerImplLogPrefix: String
    private val isPlaying: AtomicBoolean
    private val isMultiplayerOpenReported: AtomicBoolean
    private val seekPosition: AtomicLong

    private val playbackStateChangeEventListenerSet: Set<EventListener<PlayerEvent.PlaybackStateChange>>
    private val playbackStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.PlaybackStateChange>>
    internal val playbackContentStateChangeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>
    internal val playbackContentStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>
    private val playbackTimelineEndedEventListenerSet: Set<EventListener<PlayerEvent.TimelineEnded>>
    private val playbackTimelineEndedOneTimeEventListenerSet: Set<EventListener<PlayerEvent.TimelineEnded>>

    internal var currentSlateModel: SlateModel? = null
    private var isRothkoUI = false
    private var isUIPlayerV2 = false
    internal var recapSlateLoopRunner: CoroutineLoopRunner? = null
    /**
     * Must be initialized before seeking or playing, which checkVideoPlayerInitialized guards.
     */
    private lateinit var videoPlayer: VideoPlayer

    private val audioFocusFeature: PlayerAudioFocusManager
    private var innerPlayerConstraint: PlayerConstraint
    private var innerRenderingConfig: RenderingConfig
    private var cachedVideoPresentation: CachedVideoPresentation? = null
    private var videoPresentation: VideoPresentation? = null
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null
    private var currentTimeData: TimeData
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null

    enum class ClientPlaybackState {
        Uninitialized, Playing, Pausing, Paused
    }

    companion object

    /**
     * Each state fixes its type at construction, and getType returns that value unchanged.
     */
    abstract class PlayerFeatureState(
        player: PlayerImpl,
        private val _type: Type
    ) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {
        enum class Type {
            IDLE, LOADING, PLAYING, PAUSED, SEEKING, UNLOADING, DESTROYED, ERROR, BLOCKED
        }

        override fun getType(): Type {
            return _type
        }

        abstract override fun enter(trigger: Trigger<Triggers.Type>?)
    }

    /**
     * One listener is created per content. It checks whether it is still attached before acting on
     * events.
     */
    inner class PlayerVideoPresentationEventListener(
        private val listenerContent: ContentConfig
    ) : VideoPresentationEventListener, PlaybackReportingEventListener {
        /**
         * Set when rapid recap restarts the content internally. It suppresses the Unloaded event
         * on termination.
         */
        private var isInternalPlayerTransitionTriggered = false
        private var isPresentationDestroyTriggered = false
        private var playbackExitReported = false

        /**
         * Handles the onStarted event reported from [VideoPresentation].
         * The event is ignored if presentation destroy has been triggered or if the
         * [PlayerVideoPresentationEventListener] is no longer attached to the player.
         */
        private fun handleStarted(player: PlayerImpl, presentation: VideoPresentation) {
            // Once presentation destroy has been triggered, a late onStarted must not restart
            // feature state.
            if (isPresentationDestroyTriggered) {
                PlayerDLog.warnf(
                    player.playerImplLogPrefix +
                            ":PlayerVideoPresentationEventListener for %s ignoring onStarted " +
                            "as presentation destroy has been triggered",
                    listenerContent
                )
                return
            }

            // Only the listener currently attached to the player may drive the features. Events
            // from a replaced listener are stale.
            if (player.videoPresentationEventListener != this) {
                PlayerDLog.warnf(
                    player.playerImplLogPrefix +
                            ":PlayerVideoPresentationEventListener for %s ignoring onStarted " +
                            "as listener is not attached to player",
                    listenerContent
                )
                return
            }
            // Feature start callbacks run only for an SDK player without the Rothko UI, for UI v2
            // or in multiview. onPrepared is fed first if it was missed, so the preview asset
            // feature is prepared before it starts.
            if ((player.isSDKPlayer && !player.isRothkoUI) || player.isUIPlayerV2 || player.isInMultiview()) {
                //if prepare has been called on presentation we can skip this.
                if (!player.videoPreviewAssetFeature.isPrepared()) {
                    player.videoPreviewAssetFeature.onPrepared(presentation)
                }
                player.streamFeature.onStarted(presentation)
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
            // Every presentation callback is posted to the player executor, so they run serialized
            // with the other player operations.
            postToExecutor(Runnable {
                // Sent before the attachment check, so a detached listener still emits
                // TimelineEnded. Rapid recap under UI v2 suppresses it because playback continues
                // at live.
                if (!isUIPlayerV2 || !isInRapidRecap()) {
                    onPlayerEvent(
                        PlayerEvent.TimelineEnded, playbackTimelineEndedEventListenerSet,
                        playbackTimelineEndedOneTimeEventListenerSet
                    )
                }
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf(
                        playerImplLogPrefix +
                                ":PlayerVideoPresentationEventListener for %s ignoring onCompletion " +
                                "as listener is not attached to player",
                        listenerContent
                    )
                    return@Runnable
                }
                // With sequential operations enabled, the finished action is removed from the
                // dispatcher queue so the next queued one can run.
                if (isSequentialPlayerOperationEnabled) {
                    playerDispatcher.dequeuePlayerAction(this@PlayerImpl)
                }

                // Check if content has outro slate to play
                if (isUIPlayerV2 && isInRapidRecap() && this@PlayerImpl.currentContent != null) {
                    val playbackResources = currentPlaybackResources
                    if (playbackResources != null) {
                        val slates = playbackResources.getSlates()
                        if (slates != null) {
                            val outroSlate: SlateModel? =
                                slates.firstOrNull { slate -> slate.getType().orNull() == SlateType.Outro }
                            if (outroSlate != null) {
                                val slateURL = outroSlate.getUrl().orNull()
                                if (slateURL != null) {
                                    currentSlateModel = outroSlate
                                    val slateModel =
                                        ContentMetadata.SlateModel(slateURL, RapidRecapConfig.getInstance().getOutroSlateFallbackUrl())

                                    onPlayerEvent(
                                        PlayerEvent.ContentStateChange(
                                            ContentState.Waiting,
                                            ContentStateChangeContext(requesterState = slateModel)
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
                    // The copy keeps every other content field, moves the position to the live
                    // point in epoch milliseconds and drops all segments.
                    startAction(
                        (this@PlayerImpl.currentContent as ContentConfigData).copy(
                            positionConfig = PositionConfig(
                                PositionConfig.LIVE_POINT.getTotalMilliseconds(),
                                TimeUnit.EPOCH_MILLIS
                            ),
                            segments = emptyList()
                        ),
                        innerRenderingConfig
                    )

                    // Marks the restart as internal so the later onTerminated does not report the
                    // content as Unloaded.
                    isInternalPlayerTransitionTriggered = true
                } else {
                    doTriggerAsync(Triggers().Unload(null, false))
                }

                // Autoplay moves only to a following item. With 3 items, index 1 plays index 2,
                // and index 2 plays nothing.
                val currentItemIndex = playlistFeature.getCurrentItemIndex()
                if (currentItemIndex != null) {
                    val currentIndex = currentItemIndex.toInt()
                    if (playlistFeature.getAutoPlay() && currentIndex < playlistFeature.getPlaylist().items.size - 1) {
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
                handleMediaError(errorCode)
            })
        }

        /**
         * This event is reported from [VideoPresentation] when the presentation terminates.
         */
        override fun onTerminated() {
            postToExecutor(Runnable {
                // Paused is emitted and the external state set even for a detached listener. Only
                // the log differs in that case.
                onPlayerEvent(
                    PlayerEvent.PlaybackStateChange(PlaybackState.Paused),
                    playbackStateChangeEventListenerSet,
                    playbackStateChangeOneTimeEventListenerSet
                )
                setExternalPlaybackState(ClientPlaybackState.Paused)
                if (videoPresentationEventListener != this) {
                    PlayerDLog.warnf(
                        playerImplLogPrefix +
                                ":PlayerVideoPresentationEventListener for %s received onTerminated " +
                                "while not attached to player",
                        listenerContent
                    )
                }
                if (!isInternalPlayerTransitionTriggered) {
                    onPlayerEvent(
                        PlayerEvent.ContentStateChange(ContentState.Unloaded),
                        playbackContentStateChangeEventListenerSet,
                        playbackContentStateChangeOneTimeEventListenerSet
                    )
                }
                if (!playbackExitReported) {
                    reportPlaybackExit()
                }

                // A released latch means the player was already destroyed, so this last
                // presentation event shuts the executor down.
                if (destroyedLatch.count == 0L) {
                    PlayerDLog.logf("$playerImplLogPrefix: Shutting down player executor in onTerminated().")
                    shutdownPlayerExecutor()
                }

                onVideoPresentationTerminated = true
            })
        }
    }

    inner class PlayingState constructor(player: PlayerImpl) :
        PlayerFeatureState(player, PlayerFeatureState.Type.PLAYING) {
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            // A trigger that is not Play logs and returns without starting playback.
            val play = trigger as? Triggers.Play
            if (play == null) {
                PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Play")
                return
            }
            // After a fatal error has been reported, entering PLAYING neither reports open nor
            // starts playback.
            if (!hasFatalErrorBeenReported.get()) {
                videoPresentationEventListener?.run {
                    // Playback open is reported only once. The multiplayer open report is further
                    // guarded by its own flag so it is sent at most once.
                    if (!isPlaybackOpenReported()) {
                        this@PlayerImpl.reportPlaybackOpen()
                        if (innerPlayerConstraint.getMultiplayerState() != null && !isMultiplayerOpenReported.get()) {
                            reportOnMultiplayerStateChange(
                                null,
                                innerPlayerConstraint.getMultiplayerState()
                            )
                            isMultiplayerOpenReported.set(true)
                        }
                    }
                }

                // Detect unexpected state where this state is reached before initialization
                if (!this@PlayerImpl.checkVideoPlayerInitialized()) return

                // Set before the audio focus check and set back to false on failure, so a failed
                // start does not leave the player marked as playing.
                isPlaying.set(true)
                // Without audio focus, when configured to be fatal, the error goes to the cached
                // presentation, the media error handler and the error reporter, and playback is
                // never started.
                if (AudioFocusConfig.getInstance().shouldFatalWithoutAudioFocus()
                    && !audioFocusFeature.getAudioFocus()
                ) {
                    PlayerDLog.errorf("$playerImplLogPrefix:AudioFocus Error: Unable to get Audio Focus")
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

                // Cache state is reported before rendering settings are applied and playback
                // starts.
                cachedVideoPresentation?.reportCacheState()

                // Delay setting rendering and starting playback while the recap slate loop is still running.
                if (isUIPlayerV2) {
                    // While the recap slate loop is still looping, playback start is deferred.
                    // This inline return leaves enter, not only the run block.
                    recapSlateLoopRunner?.run {
                        if (this.isLooping) return
                    }
                }

                setRenderingSettingsAndStartPlayback()
            }
        }
    }

    inner class SeekingState constructor(player: PlayerImpl) :
        PlayerFeatureState(player, PlayerFeatureState.Type.SEEKING) {
        override fun enter(trigger: Trigger<Triggers.Type>?) {
            val seek = trigger as? Triggers.Seek
            if (seek == null) {
                PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Seek")
                return
            }
            // Passes false so that an uninitialized player drops the seek with a warning instead
            // of treating it as fatal.
            if (!this@PlayerImpl.checkVideoPlayerInitialized(false)) {
                PlayerDLog.warnf("$playerImplLogPrefix: Ignoring Seek as videoPlayer is in an uninitialized state")
                return
            }
            // Clamps the requested position into the playable range, where a missing start counts
            // as 0 and a missing end as Long.MAX_VALUE. For a range of 1000..5000, a seek to 7000
            // becomes 5000 and a seek to -200 becomes 1000.
            seekPosition.set(
                min(
                    max(seek.getPosition(), this@PlayerImpl.currentTimeData.playableRange.start ?: 0L),
                    this@PlayerImpl.currentTimeData.playableRange.end ?: Long.MAX_VALUE
                )
            )

            // Epoch-millisecond timelines seek by UTC. Otherwise UI v2 seeks relative with the aux
            // main type, and all others use the plain relative seek.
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
            // Re-fires Play or Pause from the flag recorded before the seek, so the machine leaves
            // SEEKING in the state playback was in. Play enters PlayingState again, which repeats
            // its own checks.
            if (isPlaying.get()) {
                doTrigger(Triggers().Play())
            } else {
                doTrigger(Triggers().Pause())
            }
        }
    }
}
