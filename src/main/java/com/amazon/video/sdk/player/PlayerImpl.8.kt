package com.amazon.video.sdk.player

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.connectivity.ConnectivityChangeListener
import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.core.CachedPresentationCallback
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.ads.AdEnabledVideoPresentation
import com.amazon.avod.media.events.AloysiusConfig
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.UserWatchSessionIdManager
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.playback.LiveEventStateListener
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.multiplayer.PlayerState
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.amazon.video.sdk.utils.PlaybackUtilsImpl
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("TooManyFunctions", "LargeClass")
class PlayerImpl :
    BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(),
    Player,
    RothkoPlayer {

    private val isPlaying = AtomicBoolean()

    private val playbackContentStateChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>> =
        mutableSetOf()
    private val playbackContentStateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>> =
        mutableSetOf()
    private val liveEventEndedEventListenerSet: MutableSet<EventListener<PlayerEvent.LiveEventEnded>> =
        mutableSetOf()
    private val liveEventEndedOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.LiveEventEnded>> =
        mutableSetOf()

    private var cachedPresentationCallback: CachedPresentationCallback? = null

    private var isUIPlayerV2: Boolean = false
    private var recapSlateLoopRunner: CoroutineLoopRunner? = null
    private var innerPlayerConstraint: PlayerConstraint
    private var videoSpecification: VideoSpecification? = null
    private var videoPresentation: VideoPresentation? = null
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null
    private val playerDispatcher: PlayerDispatcher
    private val networkConnectionManager: NetworkConnectionManager

    abstract class PlayerFeatureState(
        player: PlayerImpl,
        private val _type: Type
    ) : StateBase<Type, Triggers.Type>(player) {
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

    inner class IdleState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.IDLE) {
        override fun enter(trigger: Trigger<Triggers.Type>) {
            isPlaying.set(false)
        }
    }

    inner class LoadingState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.LOADING)

    private fun removeFromForwardingPlaybackResourcesCache(playbackResourcesData: PlaybackResourcesData) {
        val content = playbackResourcesData.content
        val audioId = playbackResourcesData.initialAudioTrackId
        val schemeType = playbackResourcesData.rendererSchemeType

        if (content.videoType.isLive) {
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

    private fun loadAction(
        content: ContentConfig,
        renderingConfig: RenderingConfig
    ) {
        doTriggerAsync(Triggers().Unload(content, isLiveFreeTime = false))
        doTriggerAsync(Triggers().Load(content, null))
    }

    private fun startAction(
        content: ContentConfig,
        renderingConfig: RenderingConfig?
    ) {
        doTriggerAsync(Triggers().Unload(content, isLiveFreeTime = false))
        doTriggerAsync(Triggers().Load(content, renderingConfig!!, isAutoplay = true, cachedPresentationCallback))
        doTriggerAsync(Triggers().Play())
    }

    private fun startRecapSlateLoopRunner(
        slateModel: ContentMetadata.SlateModel,
        minSlatePlayBackTimeInSeconds: Int,
        maxWaitingOnDrmTimeInSeconds: Int
    ) {
        val minSlatePlayBackTimeInMs = minSlatePlayBackTimeInSeconds * 1000L
        val checkForPlayerStateLoopIntervalInMillis =
            PlayerImplConfig.recapSlateLoopRunnerIntervalInMs

        val maxWaitingOnDrmTimeInMs = maxWaitingOnDrmTimeInSeconds * 1000L
        recapSlateLoopRunner?.stop()
        recapSlateLoopRunner = null
        recapSlateLoopRunner = CoroutineLoopRunner(
            checkForPlayerStateLoopIntervalInMillis,
            "RecapSlateLooperPlayerImpl",
            action = { elapsedTimeMs, _ ->
                if (isPlayerPlayingAndPrepared(elapsedTimeMs, minSlatePlayBackTimeInMs) ||
                    elapsedTimeMs >= maxWaitingOnDrmTimeInMs
                ) {
                    recapSlateLoopRunner?.stop()
                }
            }
        )
        recapSlateLoopRunner?.start()
    }

    private fun isPlayerPlayingAndPrepared(elapsedTimeMs: Long, minDurationInMs: Long): Boolean =
        elapsedTimeMs >= minDurationInMs && isContentAfterSlateReady.get() &&
            currentPlaybackState == PlaybackState.Playing

    private fun canSetRenderingSettings(elapsedTimeMs: Long, minDurationInMs: Long): Boolean =
        elapsedTimeMs >= minDurationInMs && isPlaying.get()

    inner class ErrorState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.ERROR) {
        override fun enter(trigger: Trigger<Triggers.Type>) {
            isPlaying.set(false)
            dispatchPlayerToPool(PlayerState.Error, playerId, currentContent)
        }
    }

    inner class DestroyedState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.DESTROYED) {

        override fun enter(trigger: Trigger<Triggers.Type>) {
            val destroyTrigger =
                trigger as? Triggers.Destroy ?: run {
                    PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Destroy")
                    return
                }

            PlayerDLog.logf(
                "$playerImplLogPrefix: Rothko player entered Destroyed state. Dropping all further calls to the player"
            )
            isPlaying.set(false)
            cachedPresentationCallback = null
            networkConnectionManager.unregisterListener(connectivityChangeListener)

            if (videoPresentationEventListener?.isPlaybackExitReported() == false) {
                reportPlaybackExit()
            }

            eventListenerSetSet.forEach {
                synchronized(it) { it.clear() }
            }

            // Clear all user watch session ids for SDK or Rothko UI players when configured to do so
            if ((isSDKPlayer || isRothkoUI) &&
                AloysiusConfig.getInstance().shouldClearAllUserWatchSessionIdAtDestroy()
            ) {
                UserWatchSessionIdManager.getInstance().clearAll()
            }
            destroyPlayerFeatures()

            // The player executor is only shut down here once the video presentation has terminated
            if (onVideoPresentationTerminated) {
                PlayerDLog.logf("$playerImplLogPrefix: Shutting down player executor in destroyed state.")
                shutdownPlayerExecutor()
            }
            destroyedLatch.countDown()
        }
    }

    inner class BlockedState(
        player: PlayerImpl
    ) : PlayerFeatureState(player, PlayerFeatureState.Type.BLOCKED) {

        override fun enter(trigger: Trigger<Triggers.Type>) {
            val blockTrigger =
                trigger as? Triggers.Block ?: run {
                    PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Block")
                    return
                }

            PlayerDLog.warnf("$playerImplLogPrefix:Player is blocked by players: ${blockTrigger.blockingPlayerIds}")
            dispatchPlayerToPool(PlayerState.Blocked, playerId, currentContent)
            onPlayerEvent(
                PlayerEvent.ContentStateChange(
                    ContentState.Blocked,
                    ContentStateChangeContext(blockTrigger.blockingPlayerIds)
                ),
                playbackContentStateChangeEventListenerSet,
                playbackContentStateChangeOneTimeEventListenerSet
            )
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

    private var onVideoPresentationTerminated = false
    private val destroyedLatch = CountDownLatch(1)
    private var currentPlaybackState: PlaybackState? = null
    private var currentAdClip: AdClip? = null
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null
    private val isContentAfterSlateReady: AtomicBoolean = AtomicBoolean(false)
    private val isSDKPlayer: Boolean
    private var isRothkoUI: Boolean = false

    private val playerImplLogPrefix: String
    private val connectivityChangeListener: ConnectivityChangeListener
    private val eventListenerSetSet: Set<MutableSet<*>>

    /**
     *  Notifies live event end listeners unless several streams of a server side multiview are still active.
     */
    inner class LiveEventStateListenerImpl : LiveEventStateListener {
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
        override fun skip() {
            SDKPlayerLogger.log("$playerImplLogPrefix:AdPlaybackFeature.skip()")
            if (currentAdClip != null) {
                (videoPresentation as? AdEnabledVideoPresentation)?.skipCurrentAdClip()
                doTriggerAsync(Triggers().Play())
            }
        }

        override fun addToWatchlist() {
            SDKPlayerLogger.log("$playerImplLogPrefix:AdPlaybackFeature.addToWatchlist()")
            currentAdClip?.sendAddToWatchListClickedEvent()
        }

        override fun reportEvent(event: AdEvent) {
            SDKPlayerLogger.log("$playerImplLogPrefix:AdPlaybackFeature.reportEvent(%s)", event)
            when (event) {
                AdEvent.CLICK_THROUGH -> {
                    currentAdClip?.sendInfoUrlClickedEvent()
                }
                else -> {}
            }
        }
    }

    enum class ClientPlaybackState {
        Uninitialized,
        Playing,
        Pausing,
        Paused
    }

    companion object

    override fun doVerboseLogging(): Boolean = true
}
