package com.amazon.video.sdk.player

import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.SessionInitializationType
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter
import com.amazon.avod.playback.BufferingAnalysis
import com.amazon.avod.playback.PlaybackBufferEventType
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.sye.listeners.SyeMediaErrorCode
import com.amazon.avod.playback.sye.listeners.SyeMediaErrorCodeExtra
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.player.error.ErrorType
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.TimeDataImpl
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.TimelineItemData
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

// This file shows part of the class PlayerImpl. This part deals with handling media errors,
// reporting Aloysius interaction and playback events, the executor, and time data updates.
// Members used here and declared in other parts:
//   fun getCurrentTimelineItemIndex(): Long
//   val renderingConfig: RenderingConfig
//   fun unload()
//   fun start(content: ContentConfig, renderingConfig: RenderingConfig)
//   fun doTriggerAsync(trigger: Trigger<Triggers.Type>)
//   fun <E : PlayerEvent> onPlayerEvent(playerEvent: E, playbackEventListenerSet: Set<EventListener<E>>, playbackEventOneTimeListenerSet: Set<EventListener<E>>)
//   val mainContentType: ContentType
//   val timeUnit: com.amazon.video.sdk.player.timeline.TimeUnit
//   fun getTimelineItemIndex(type: ContentType, l: Long, s: String? = null): Long
//   val playableRange: PlayableRange
//   fun checkVideoPlayerInitialized(isFatal: Boolean): Boolean
//   fun isInMultiview(): Boolean
//   inner class PlayerVideoPresentationEventListener : VideoPresentationEventListener, PlaybackReportingEventListener
//   fun isPlaybackOpenReported(): Boolean
//   fun onPlaybackExitReported()
//   fun onPlaybackOpenReported()
//   fun reuseWatchSessionId()
class PlayerImpl(
    private val config: PlayerConfig
) : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player, RothkoPlayer {

    abstract class PlayerFeatureState(
        player: PlayerImpl,
        private val _type: PlayerFeatureState.Type
    ) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {

        enum class Type {
            IDLE, LOADING, PLAYING, PAUSED, SEEKING, UNLOADING, DESTROYED, ERROR, BLOCKED
        }

        override fun getType() = _type

        abstract override fun enter(trigger: Trigger<Triggers.Type>)
    }

    private val executor: ExecutorService

    private val isSDKPlayer: Boolean

    private val shouldAllowWatchSessionIdReuse: Boolean

    private val videoRenderingSettingsSetOnPresentation: AtomicBoolean

    private val playerImplLogPrefix: String

    internal val playbackContentStateChangeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>

    internal val playbackContentStateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.ContentStateChange>>

    private val playbackTimeDateChangeEventListenerSet: Set<EventListener<PlayerEvent.TimeDataChange>>

    private val playbackTimeDateChangeOneTimeEventListenerSet: Set<EventListener<PlayerEvent.TimeDataChange>>

    private val playerErrorEventListenerSet: Set<EventListener<PlayerEvent.PlayerError>>

    private val playerErrorOneTimeEventListenerSet: Set<EventListener<PlayerEvent.PlayerError>>

    private val contentErrorEventListenerSet: Set<EventListener<PlayerEvent.ContentError>>

    private val contentErrorOneTimeEventListenerSet: Set<EventListener<PlayerEvent.ContentError>>

    private val checkingTimeDataMutex: Any

    private val mainContentOffsetMsUpdateMutex: Any

    private var currentTimeline: Timeline
    private var innerPlayerConstraint: PlayerConstraint
    private val updateCurrentTimelineItemIndex: AtomicBoolean
    private var currentTimelineItemIndex: Long = 0L
    private var isRothkoUI: Boolean = false

    private lateinit var videoPlayer: VideoPlayer

    private var videoSpecification: VideoSpecification? = null
    private var videoOptions: VideoOptions? = null
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null

    private var currentContent: ContentConfig? = null
    private var currentPositionMs: Long = 0L
    private var currentPlayerError: PlaybackError? = null
    private var currentContentError: PlaybackError? = null
    private var currentAdClip: AdClip? = null

    private var aloysiusPlaybackReporter: AloysiusPlaybackReporter? = null
    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null

    private var mainContentOffsetMs: Long = 0L
    private var adAwareContentOffsetMs: Long = 0L

    /**
     * Handles a media error. A fatal error is reported to the error listeners and moves the player
     * to its error state. A non-fatal Sye error may make playback fall back to DASH; any other
     * non-fatal error is dropped.
     *
     * @param errorCode the enum class value that represents the error encountered
     */
    fun handleMediaError(errorCode: MediaErrorCode?) {
        if (!PlaybackErrorImpl.isErrorCodeFatal(errorCode)) {
            val isSyeFallback = errorCode == SyeMediaErrorCodeExtra.UDP_BLOCKED ||
                    errorCode == SyeMediaErrorCodeExtra.FALLBACK_MIDSTREAM ||
                    errorCode is SyeMediaErrorCode

            // A null videoSpecification makes this false, so no fallback happens before a
            // specification is set.
            val isSingleView = videoSpecification?.multiviewType == MultiviewType.NONE

            // With server-side multiview, a non-fatal Sye error still moves the player to its
            // error state. No error listeners are notified, and no DASH fallback is tried.
            if (isSyeFallback && videoSpecification?.multiviewType == MultiviewType.SERVER_SIDE_MULTIVIEW) {
                PlayerDLog.logf("$playerImplLogPrefix:Sye Error. Not falling back due to Server Side Multiview")
                doTriggerAsync(Triggers().Error())
                return
            }

            // The fallback needs an SDK player or Rothko UI, a Sye error and single view. Every
            // other non-fatal error is only logged.
            if ((isSDKPlayer || isRothkoUI) && isSyeFallback && isSingleView) {
                SDKPlayerLogger.log("Falling back to DASH from Sye as a result of ${errorCode?.name}")
                val content = currentContent
                if (content != null) {
                    // Here currentContent must be a ContentConfigData; the cast throws otherwise.
                    // The copy keeps all other fields and switches to PlayReady DASH.
                    val fallbackContent = (content as ContentConfigData).copy(usePlayReadyDash = true)
                    // The content is unloaded before the copy is started with the same rendering
                    // config. With no content, the player is still unloaded.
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

        // Fatal path: the Error content state is sent first, then the typed error event, and the
        // Error trigger comes last.
        onPlayerEvent(
                PlayerEvent.ContentStateChange(ContentState.Error),
                playbackContentStateChangeEventListenerSet,
                playbackContentStateChangeOneTimeEventListenerSet
        )

        val error = PlaybackErrorImpl(errorCode, config.context)

        // The error is stored before its listeners run. An unknown error type is only logged, yet
        // the Error trigger below still fires.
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
        // The trigger runs asynchronously, after all listeners for this error have returned.
        doTriggerAsync(Triggers().Error())
    }

    /**
     * Reports a Play interaction, caused by autoplay if the current content is played as
     * autoplay, else by the customer.
     */
    fun reportInteractionPlay() {
        // With null content or no playback experiences, the Play interaction is credited to the
        // customer.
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

    private fun reportPlaybackOpen() {
        // Open is only reported for the SDK player, Rothko UI or multiview, and only if an
        // interaction reporter exists. Only then is the listener marked as open, which
        // reportPlaybackExit checks.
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

    fun reportEvent(
            type: AloysiusInteractionReporter.Type,
            cause: AloysiusInteractionReporter.Cause? = null
    ) {
        // Without an interaction reporter this does nothing. The source is always PlayerSDK.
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
        // Exit is reported only after Open was marked on the presentation listener, so a session
        // is never closed without having been opened.
        if (videoPresentationEventListener?.isPlaybackOpenReported() == true) {
            // Reuse needs both the multiplayer state and the config flag. In that case the watch
            // session id is reused instead of reporting an exit.
            if ((innerPlayerConstraint.getMultiplayerState()?.shouldReuseWatchSessionId == true) && shouldAllowWatchSessionIdReuse) {
                videoPresentationEventListener?.reuseWatchSessionId()
            } else if (isSDKPlayer || isRothkoUI || isInMultiview()) {
                aloysiusPlaybackReporter?.also {
                    // The stop event is reported before the exit, and the listener is marked as
                    // exited afterwards.
                    it.handlePlaybackStopEvent(null)
                    it.reportPlaybackExit(null)
                    videoPresentationEventListener?.onPlaybackExitReported()
                    PlayerDLog.logf("$playerImplLogPrefix:Logged Aloysius Sdk Playback event of type Exit")
                }
            }
        }
    }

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

        // The stall reporter comes from the video player's playback experience controller, not
        // from aloysiusPlaybackReporter.
        val aloysiusReporter = videoPlayer.getPlaybackExperienceController().aloysiusReporter
        if (aloysiusReporter == null) {
            PlayerDLog.warnf("$playerImplLogPrefix:reportStallEvent: aloysiusReporter is null, cannot report stall event for type: %s", type)
            return
        }

        PlayerDLog.logf("$playerImplLogPrefix:reportStallEvent: reporting stall event of type: %s", type)

        // With no buffering analysis, the buffer type is passed as null.
        aloysiusReporter.aloysiusStallEventReporter.reportStallEvent(
                type,
                bufferingAnalysis?.getBufferType(),
                playbackEventContext.playHeadPositionInMillis
        )
    }

    private fun postToExecutor(command: Runnable) {
        // Once the executor is shut down, execute throws RejectedExecutionException. The command
        // is then dropped and only logged, never run on another thread.
        try {
            executor.execute(command)
        } catch (e: RejectedExecutionException) {
            // Walks the stack to the first frame whose class is not PlayerImpl itself, so the log
            // names the caller. Frames from inner classes have their own class names, so they
            // count as callers.
            val caller: StackTraceElement? = Throwable().stackTrace
                    .firstOrNull { it.className != this@PlayerImpl.javaClass.name }
            PlayerDLog.warnf("$playerImplLogPrefix: rejected execution exception; likely terminated. " +
                    "Caller=${caller?.className}.${caller?.methodName}")
        }
    }

    private fun shutdownPlayerExecutor() {
        // Calling this more than once is harmless. Tasks already queued still run, while later
        // posts are rejected and logged by postToExecutor.
        if (!executor.isShutdown) {
            executor.shutdown()
        }
    }

    private fun reportPlaybackExperiences() {
        // One session init type is reported per playback experience. With null content or no
        // experiences, nothing is reported.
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

    private fun initializeTimeData(
            positionMs: Long = 0L,
            isSeek: Boolean = false
    ) {
        // Without current content no time data is sent. currentAdClip decides between the main
        // content branch and the ad branch.
        currentContent?.let {
            if (currentAdClip == null) {
                currentPositionMs = positionMs
                synchronized(checkingTimeDataMutex) {
                    // Offsets are read from and written to the timeline under
                    // checkingTimeDataMutex.
                    if (getCurrentTimelineItemIndex().toInt() < currentTimeline.items.size) {
                        val currentItem = currentTimeline.items[getCurrentTimelineItemIndex().toInt()] as TimelineItemData
                        /*
                          The offset of the ad timeline item before the current item (or, on a seek,
                          before the item at the new position) is applied to the main content position.
                         */
                        if (getCurrentTimelineItemIndex() >= 0) {
                            updateCurrentTimelineItemIndex.set(true)
                            val timelineItemIndex = getTimelineItemIndex(mainContentType, positionMs)

                            // On a seek, the offset comes from the item just before the one
                            // holding the new position; otherwise from the item before the current
                            // one. Index 0 gives -1, so getOrNull returns null and the offset
                            // stays as it was.
                            val metadata = if(isSeek) {
                                val adInBreakIndex = timelineItemIndex.toInt() - 1
                                currentTimeline.items.getOrNull(adInBreakIndex)?.contentInfo?.metadata
                            } else {
                                val adInBreakIndex = getCurrentTimelineItemIndex().toInt() - 1
                                currentTimeline.items.getOrNull(adInBreakIndex)?.contentInfo?.metadata
                            }

                            // Only ad metadata changes the offset. Any other item leaves
                            // mainContentOffsetMs at its earlier value, which then still applies
                            // to later positions.
                            if (metadata is ContentMetadata.AdMetadata) {
                                mainContentOffsetMs = metadata.offsetInMs
                                adAwareContentOffsetMs = mainContentOffsetMs
                            }
                        }
                    }
                }

                // The offset is read under mainContentOffsetMsUpdateMutex while the position is
                // computed.
                val timeData: TimeData = TimeDataImpl(
                        timeUnit,
                        synchronized(mainContentOffsetMsUpdateMutex) {
                            // Worked example: at position 95,000 ms with an offset of 30,000 ms,
                            // listeners get 65,000 ms. With the flag set, only
                            // adAwareContentOffsetMs is subtracted. It is reset to 0 after each
                            // event, so it applies only to the call that just read ad metadata.
                            val offset = if (PlayerImplConfig.shouldExcludeOffsetForFeatureContent()) adAwareContentOffsetMs
                            else mainContentOffsetMs
                            positionMs - offset
                        },
                        playableRange,
                        getCurrentTimelineItemIndex()
                )

                onPlayerEvent(
                        PlayerEvent.TimeDataChange(timeData),
                        playbackTimeDateChangeEventListenerSet,
                        playbackTimeDateChangeOneTimeEventListenerSet
                )

                adAwareContentOffsetMs = 0L
            } else if (getCurrentTimelineItemIndex().toInt() < currentTimeline.items.size) {
                val timeData: TimeData = TimeDataImpl(
                        timeUnit,
                        (positionMs - ((currentTimeline.items[getCurrentTimelineItemIndex().toInt()] as TimelineItemData).absoluteStartTime ?: 0L)).coerceAtLeast(0L),
                        playableRange,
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
}
