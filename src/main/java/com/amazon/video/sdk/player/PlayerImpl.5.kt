package com.amazon.video.sdk.player

import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.Interaction
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.StateFactory
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.Preconditions2
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.player.PlayerEvent.ContentError
import com.amazon.video.sdk.player.PlayerEvent.ContentStateChange
import com.amazon.video.sdk.player.PlayerEvent.LiveEventEnded
import com.amazon.video.sdk.player.PlayerEvent.LoopingModeChange
import com.amazon.video.sdk.player.PlayerEvent.PlaybackStateChange
import com.amazon.video.sdk.player.PlayerEvent.PlayerError
import com.amazon.video.sdk.player.PlayerEvent.TimeDataChange
import com.amazon.video.sdk.player.PlayerEvent.TimelineChange
import com.amazon.video.sdk.player.PlayerEvent.TimelineEnded
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.stream.StreamEvent
import com.amazon.video.sdk.stream.StreamEvent.ActiveVariantChange
import com.amazon.video.sdk.stream.VideoVariant
import com.amazon.video.sdk.utils.CoroutineLoopRunner
import com.google.common.collect.Lists
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

/**
 * State machine that starts in IDLE. It keeps one persistent and one one-time listener set per
 * event type, and caches the latest content state, playback state, time data and video variant so
 * that repeated events can be dropped.
 */
class PlayerImpl(
        stateExecutor: ExecutorService,
        private val playerDispatcher: PlayerDispatcher,
        private val isSequentialPlayerOperationEnabled: Boolean,
        factory: StateFactory<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>,
        objectSystemInteractions: Set<Interaction<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>>,
        private val destroyedLatch: CountDownLatch) : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>("PlayerImpl", PlayerImpl.PlayerFeatureState.Type.IDLE, stateExecutor, objectSystemInteractions, factory), Player, RothkoPlayer {

    internal var currentSlateModel: SlateModel? = null
    internal var recapSlateLoopRunner: CoroutineLoopRunner? = null

    private val playerImplLogPrefix: String = PlayerImpl::class.java.simpleName

    private val playbackStateChangeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<PlaybackStateChange>>()
    private val playbackStateChangeOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<PlaybackStateChange>>()
    internal val playbackContentStateChangeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<ContentStateChange>>()
    internal val playbackContentStateChangeOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<ContentStateChange>>()
    /**
     * Sets from Collections.synchronizedSet lock on themselves, so on/off calls from other threads
     * wait while a dispatch holds that lock. ConcurrentHashMap key sets do not use that monitor,
     * so adds and removes on them go ahead during a dispatch.
     */
    private val playbackTimeDateChangeEventListenerSet = Collections.synchronizedSet(mutableSetOf<EventListener<TimeDataChange>>())
    private val playbackTimeDateChangeOneTimeEventListenerSet = Collections.synchronizedSet(mutableSetOf<EventListener<TimeDataChange>>())
    private val playerErrorEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<PlayerError>>()
    private val playerErrorOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<PlayerError>>()

    private val contentErrorEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<ContentError>>()
    private val contentErrorOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<ContentError>>()

    private val playbackTimelineChangeEventListenerSet = Collections.synchronizedSet(mutableSetOf<EventListener<TimelineChange>>())
    private val playbackTimelineChangeOneTimeEventListenerSet = Collections.synchronizedSet(mutableSetOf<EventListener<TimelineChange>>())

    private val playbackTimelineEndedEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<TimelineEnded>>()
    private val playbackTimelineEndedOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<TimelineEnded>>()

    internal val playbackQualityChangedEventListenerSet = ConcurrentHashMap.newKeySet<com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>>()
    internal val playbackQualityChangedOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>>()

    private val liveEventEndedEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<LiveEventEnded>>()
    private val liveEventEndedOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<LiveEventEnded>>()

    private val loopingModeChangeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<LoopingModeChange>>()
    private val loopingModeChangeOneTimeEventListenerSet = ConcurrentHashMap.newKeySet<EventListener<LoopingModeChange>>()

    private var currentPlaybackState: PlaybackState? = null

    private var currentContentState: ContentState? = null
    internal var currentContentStateChangeContext: ContentStateChangeContext? = null

    private var currentVideoQuality: VideoVariant? = null

    private lateinit var currentTimeData: TimeData

    abstract class PlayerFeatureState(
            player: PlayerImpl,
            private val _type: PlayerImpl.PlayerFeatureState.Type) : StateBase<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(player) {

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

    /**
     * Event classes other than the ones listed are ignored without error. The casts are unchecked,
     * so the Class token alone picks the set. Registering the same callback twice still gives one
     * call per event.
     */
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

    /**
     * Only ActiveVariantChange is supported; other stream event classes are ignored.
     */
    override fun <S : StreamEvent> on(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>) {
        if (event == ActiveVariantChange::class.java) {
            playbackQualityChangedEventListenerSet.add(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
        }
    }

    /**
     * Removes the callback from both the persistent and the one-time set, so a pending once()
     * registration is cancelled too.
     */
    override fun <S : StreamEvent> off(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>) {
        if (event == ActiveVariantChange::class.java) {
            playbackQualityChangedEventListenerSet.remove(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
            playbackQualityChangedOneTimeEventListenerSet.remove(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
        }
    }

    override fun <S : StreamEvent> once(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>) {
        if (event == ActiveVariantChange::class.java) {
            playbackQualityChangedOneTimeEventListenerSet.add(callback as com.amazon.video.sdk.stream.EventListener<ActiveVariantChange>)
        }
    }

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

    /**
     * Removes from both sets for the given type, so off() also cancels a once() registration that
     * has not fired yet.
     */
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

    /**
     * Blocks the caller with no timeout until destroyedLatch reaches zero. The Unload trigger is
     * only queued here, so the wait covers the whole asynchronous teardown.
     */
    override fun destroy() {
        SDKPlayerLogger.log("destroy()")
        reportInteractionStop()
        if (isSequentialPlayerOperationEnabled) {
            // In sequential mode this player is taken off the dispatcher queue before the unload
            // is queued.
            playerDispatcher.dequeuePlayerAction(this)
        }
        doTriggerAsync(Triggers().Unload(null, true) as Trigger<Triggers.Type>)

        // Wait until destroyed state is realized to complete destroy().
        destroyedLatch.await()
    }

    /**
     * Expects to run on a thread whose name starts with "PlayerImpl". Callers on any other thread
     * should go through doTriggerAsync.
     */
    override fun doTrigger(trigger: Trigger<Triggers.Type>): Boolean {
        Preconditions2.checkStateWeakly(
                Thread.currentThread().name.startsWith("PlayerImpl"),
                "doTrigger occurred off the PlayerImpl executor. Schedule this on the "
                        + "PlayerImpl executor or use doTriggerAsync.")
        return super.doTrigger(trigger)
    }

    fun doTriggerAsync(trigger: Trigger<Triggers.Type>) {
        // Runs later on the executor, and the Boolean result of doTrigger is discarded.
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
        // Matches on the exact runtime class. Event types other than these three (errors,
        // timeline, looping, live end) are never deduplicated and always reach listeners.
        when (playerEvent.javaClass) {
            ContentStateChange::class.java -> {
                val playbackContentStateChange = playerEvent as ContentStateChange
                // Blocked is always passed on, even if it repeats. Any other state is dropped only
                // when both the state and its context equal the cached pair, so the same state
                // with a new context still notifies.
                if ((playbackContentStateChange.contentState != ContentState.Blocked) &&
                        ((currentContentState == playbackContentStateChange.contentState) &&
                                (currentContentStateChangeContext == playbackContentStateChange.contentStateChangeContext))) {
                    PlayerDLog.logf("$playerImplLogPrefix:Ignoring ContentStateChangeEvent %s, there is no change in the current state", currentContentState)
                    return
                }

                // While the recap slate loop runs, Waiting events are ignored until the slate's
                // max display duration has elapsed.
                if (recapSlateLoopRunner?.isLooping == true && playbackContentStateChange.contentState == ContentState.Waiting) {
                    // run is inline, so the return below leaves onPlayerEvent entirely and no
                    // listener is notified. If there is no slate model, the Waiting event passes.
                    currentSlateModel?.run {
                        // For example, maxDisplayDurationInSeconds = 5 gives 5000 ms. Waiting is
                        // dropped while elapsed < 5000 and passes once elapsed reaches 5000. A
                        // null runner counts as 0 elapsed.
                        val maxDurationInMilliseconds = maxDisplayDurationInSeconds * 1000L
                        if (maxDurationInMilliseconds > (recapSlateLoopRunner?.elapsedDurationInMs ?: 0L)) {
                            PlayerDLog.logf("$playerImplLogPrefix:Ignoring ContentStateChangeEvent %s during rapid recap looper, there is no change in the current state", currentContentState)
                            return
                        }
                    }
                }

                // The cache is updated before dispatch, so an identical event that follows is
                // dropped even if a listener is still handling this one.
                currentContentState = playbackContentStateChange.contentState
                currentContentStateChangeContext = playbackContentStateChange.contentStateChangeContext
            }

            PlaybackStateChange::class.java -> {
                val playbackStateChange = playerEvent as PlaybackStateChange
                if (currentPlaybackState == playbackStateChange.playbackState) {
                    PlayerDLog.logf("$playerImplLogPrefix:Ignoring PlaybackStateChangeEvent %s, there is no change in the current state", currentPlaybackState)
                    return
                }

                currentPlaybackState = playbackStateChange.playbackState
            }

            TimeDataChange::class.java -> {
                val timeDataChange = playerEvent as TimeDataChange
                // Only position and timeline item index are compared. A TimeData that differs only
                // in other fields produces no notification and is not cached.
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
                // The whole TimeData is replaced, so the fields that were not compared are
                // refreshed only when position or index changes.
                currentTimeData = timeDataChange.timeData
            }
        }

        // Fire normal event handler.
        synchronized(playbackEventListenerSet) {
            // Iterates over a copy, so a callback can call on/off for this same event without a
            // ConcurrentModificationException. A removal made during dispatch takes effect from
            // the next event.
            for (playbackEventChangeCallback in Lists.newArrayList(playbackEventListenerSet.iterator())) {
                playbackEventChangeCallback.on(playerEvent)
            }
        }
        // Fire one time event handler.
        synchronized(playbackEventOneTimeListenerSet) {
            for (playbackEventChangeCallback in Lists.newArrayList(playbackEventOneTimeListenerSet.iterator())) {
                playbackEventChangeCallback.on(playerEvent)
            }
            // Every one-time listener gets exactly one call, then the whole set is emptied under
            // the same lock as the dispatch.
            playbackEventOneTimeListenerSet.clear()
        }
    }

    fun <S : StreamEvent> onStreamEvent(
            streamEvent: S,
            playbackQualityChangeEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<S>>,
            playbackQualityOneTimeChangeEventListenerSet: MutableSet<com.amazon.video.sdk.stream.EventListener<S>>) {
        // Stream events are never deduplicated, and every one reaches the listeners.
        when (streamEvent) {
            is ActiveVariantChange -> {
                val variant = streamEvent.variant
                // Only video variants are cached. Other variant types are still dispatched but
                // leave currentVideoQuality unchanged.
                if (variant is VideoVariant) {
                    currentVideoQuality = variant
                }
            }
        }

        synchronized(playbackQualityChangeEventListenerSet) {
            // Iterates over a copy for the same reason as in onPlayerEvent: a callback may
            // unregister during dispatch.
            for (playbackQualityChangeEventListener in Lists.newArrayList(playbackQualityChangeEventListenerSet.iterator())) {
                playbackQualityChangeEventListener.on(streamEvent)
            }
        }
        synchronized(playbackQualityOneTimeChangeEventListenerSet) {
            for (playbackQualityChangeEventListener in Lists.newArrayList(playbackQualityOneTimeChangeEventListenerSet.iterator())) {
                playbackQualityChangeEventListener.on(streamEvent)
            }
            // One-time quality listeners are discarded after this single dispatch.
            playbackQualityOneTimeChangeEventListenerSet.clear()
        }
    }

}
