/*
 * Keeps an ordered list of content items for one player, handling add, remove, clear and play
 * requests, tracking which item is current, and sending PlaylistChange, CurrentItemChange and
 * PlaylistError events to listeners that are either kept or fired once. Each mutation runs under
 * playlistMutex, and its events are sent inside the same critical section. After an item becomes
 * current, the items from it to the end of the list are handed to PresentationCache, on a
 * single-thread scheduled executor and after a delay, so a later play can reuse a presentation
 * that is already prepared. Each cached item is owned by a CachedPresentationTracker kept in a
 * concurrent map, and a tracker removes its own entry when it clears. The player calls onPrepared,
 * which keeps the current item in step when playback begins outside play().
 */
package com.amazon.video.sdk.player.playlist

import android.view.ViewGroup
import com.amazon.avod.events.proxy.EventListenerProxy
import com.amazon.avod.events.proxy.RetroactiveEventListenerProxyFactory
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.media.playback.PlaybackLaunchSource
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoPresentationEventListener
import com.amazon.avod.media.playback.internal.listener.VideoPresentationEventListenerSet
import com.amazon.avod.perf.Profiler
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim
import com.amazon.avod.userdownload.PVDownloadsPlayerShim
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.content.CacheConfigData
import com.amazon.video.sdk.content.CacheContentConfigData
import com.amazon.video.sdk.content.CacheLevel
import com.amazon.video.sdk.content.CachePriority
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.player.AbstractVideoPresentationEventListener
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.ContentConfigData
import com.amazon.video.sdk.player.PlaybackExperience
import com.amazon.video.sdk.player.PlaybackSessionLifecycle
import com.amazon.video.sdk.player.PlayerConfig
import com.amazon.video.sdk.player.PlayerImpl
import com.amazon.video.sdk.player.RenderingConfig
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.error.PlaybackErrorImpl
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.amazon.video.sdk.uiplayer.playlist.UIPlaylistFeature
import com.google.common.collect.ImmutableList
import com.google.common.collect.Maps
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Implementation of the PlaylistFeature.
 */
open class PlaylistFeatureImpl(
    private val playerConfig: PlayerConfig,
    private val playbackConfig: PlaybackConfig,
    private val localContentManager: LocalContentManager,
    private val presentationCache: PresentationCache,
    private val player: PlayerImpl,
    private val presentationCacheExecutor: ScheduledExecutorService = ScheduledExecutorBuilder
        .newBuilderFor("PlaylistPresentationCaching")
        .withFixedThreadPoolSize(1)
        .withProfilerTraceLevel(Profiler.TraceLevel.INFO)
        .withDefaultCoreThreadExpiry()
        .build(),
    private val downloadManager: PVDownloadManagerPlayerShim = PVDownloadsPlayerShim
        .getInstance().getPlayerDownloadManagerProxy(),
    private val videoSpecUtil: VideoSpecUtil = VideoSpecUtil(),
    private val mtaUtils: MultiTrackAudioUtils = MultiTrackAudioUtils(),
    private val presentationCacheDeferralTime: TimeSpan = deferralTime,
    private val errorFromCode: (code: MediaErrorCode) -> PlaybackError = {
        code ->
        PlaybackErrorImpl(code, playerConfig.context)
    },
) : PlaylistFeature, UIPlaylistFeature, PlaybackSessionLifecycle {
    // Null while no item is current. updateCurrentContent sets it together with currentItem,
    // clear() and onDestroy-free paths reset it, and remove() recomputes it when earlier items
    // shift the current one.
    private var _currentItemIndex: Int? = null
    override val currentItemIndex: Int?
        get() = _currentItemIndex
    // Holds the content as it was started or prepared. After an autoplayed play() this is the copy
    // with the Autoplay experience added, not the element stored in playlistItems.
    private var currentItem: ContentConfig? = null

    // Each event type has a set of persistent listeners and a set of one-time listeners.
    // onPlaylistEvent empties the one-time set after each dispatch, and because these are sets,
    // registering the same callback twice has no effect.
    private val playlistChangeEventListenerSet =
        mutableSetOf<PlaylistEventListener<PlaylistEvent.PlaylistChange>>()
    private val playlistChangeOneTimeEventListenerSet =
        mutableSetOf<PlaylistEventListener<PlaylistEvent.PlaylistChange>>()
    private val currentItemChangeEventListenerSet =
        mutableSetOf<PlaylistEventListener<PlaylistEvent.CurrentItemChange>>()
    private val currentItemChangeOneTimeEventListenerSet =
        mutableSetOf<PlaylistEventListener<PlaylistEvent.CurrentItemChange>>()
    private val playlistErrorEventListenerSet =
        mutableSetOf<PlaylistEventListener<PlaylistEvent.PlaylistError>>()
    private val playlistErrorOneTimeEventListenerSet =
        mutableSetOf<PlaylistEventListener<PlaylistEvent.PlaylistError>>()
    // A concurrent map, because trackers remove their own entries from inside their presentation
    // callbacks as well as from the mutex-guarded playlist methods.
    private val cachedPresentationToTrackerMap =
        Maps.newConcurrentMap<ContentConfig, CachedPresentationTracker>()

    private val playlistItems = mutableListOf<ContentConfig>()
    override val playlist: Playlist = PlaylistImpl(playlistItems)

    // Falls back to true when the player config has no playlist feature settings.
    private var _autoplay: Boolean = playerConfig.features?.playlist?.autoPlay ?: true
    override var autoPlay: Boolean
        get() = _autoplay
        set(value) {
            SDKPlayerLogger.log("PlaylistFeature.setAutoPlay(%s)", value)
            _autoplay = value
        }

    // A lock to ensure mutations to the playlist are atomic
    // and events to the UI get emitted simultaneously with the changes.
    private val playlistMutex = Object()

    // All or nothing. If any item is live, every live item gets its own PlaylistError and none of
    // the batch is added. For example, adding [A, L] where L is live sends one error for L and
    // leaves the list unchanged. An empty list does nothing and sends no event.
    override fun add(items: List<ContentConfig>) {
        SDKPlayerLogger.log("PlaylistFeature.add(%s)", items)
        val liveItems = items.filter { it.videoType.isLive }
        liveItems.forEach {
            onPlaylistEvent(
                PlaylistEvent.PlaylistError(it, errorFromCode(PlaylistErrorCode.ATTEMPT_TO_ADD_LIVE_TITLE)),
                playlistErrorEventListenerSet,
                playlistErrorOneTimeEventListenerSet,
            )
        }
        if (liveItems.isNotEmpty() || items.isEmpty()) {
            return
        }
        synchronized(playlistMutex) {
            playlistItems.addAll(items)
            // Requests local caching of the new items at high priority and maximum level with no
            // expiry, using the player's current audio stream preferences.
            localContentManager.cache(
                items.map {
                    CacheContentConfigData(
                        it,
                        CacheConfigData(CachePriority.HIGH, CacheLevel.MAX, TimeSpan.MAX_VALUE),
                        player.streamFeature.audioStreamPreferences,
                    )
                },
            )
            // Newly added items are queued for presentation caching at once with no deferral.
            // canCachePresentation still filters them by cache size and by the preinit setting.
            cachePresentations(items, TimeSpan.ZERO)
            onPlaylistEvent(
                PlaylistEvent.PlaylistChange(playlist),
                playlistChangeEventListenerSet,
                playlistChangeOneTimeEventListenerSet,
            )
        }
    }

    // Refuses the whole call with a single error if it includes the current item. Otherwise each
    // absent item gets its own error while the items that are present are still removed. Then the
    // current index is recomputed, since positions shift. For example, [A, B, C] with C current at
    // 2, after remove([A]) becomes [A removed] → C at 1, and CurrentItemChange(1, C, C) is sent.
    override fun remove(items: List<ContentConfig>) {
        SDKPlayerLogger.log("PlaylistFeature.remove(%s)", items)
        synchronized(playlistMutex) {
            if (items.contains(currentItem)) {
                onPlaylistEvent(
                    PlaylistEvent.PlaylistError(
                        currentItem,
                        errorFromCode(PlaylistErrorCode.ATTEMPT_TO_REMOVE_CURRENTLY_PLAYING_ITEM),
                    ),
                    playlistErrorEventListenerSet,
                    playlistErrorOneTimeEventListenerSet,
                )
                return
            }
            var removedFromList = false
            items.forEach {
                if (playlistItems.contains(it)) {
                    // MutableList.remove drops only the first equal element, so a duplicated item
                    // needs to appear once per copy in the request.
                    playlistItems.remove(it)
                    removedFromList = true
                } else {
                    onPlaylistEvent(
                        PlaylistEvent.PlaylistError(
                            it,
                            errorFromCode(PlaylistErrorCode.ATTEMPT_TO_REMOVE_ITEM_NOT_IN_LIST),
                        ),
                        playlistErrorEventListenerSet,
                        playlistErrorOneTimeEventListenerSet,
                    )
                }
            }
            // When nothing was removed, no PlaylistChange is sent and the trackers are left as
            // they are.
            if (!removedFromList) return
            currentItem?.let {
                if (playlistItems.contains(it)) {
                    val index = playlistItems.indexOf(it)
                    // An event is sent only when the index actually moved, or when no index was
                    // set yet.
                    if (_currentItemIndex == null || _currentItemIndex != index) {
                        _currentItemIndex = index
                        onPlaylistEvent(
                            PlaylistEvent.CurrentItemChange(_currentItemIndex, currentItem, currentItem),
                            currentItemChangeEventListenerSet,
                            currentItemChangeOneTimeEventListenerSet,
                        )
                    }
                }
            }
            // Clear any cached content not in new list.
            val tracker = cachedPresentationToTrackerMap.filterKeys {
                // filterKeys builds a new map, so tracker.clear() can remove entries from
                // cachedPresentationToTrackerMap while this loop runs over the snapshot.
                !playlistItems.contains(it)
            }
            tracker.forEach {
                it.value.clear(false)
            }

            onPlaylistEvent(
                PlaylistEvent.PlaylistChange(playlist),
                playlistChangeEventListenerSet,
                playlistChangeOneTimeEventListenerSet,
            )
        }
    }

    // Does nothing on an already empty list. Otherwise it resets the current item and index, sends
    // PlaylistChange, then sends CurrentItemChange(null, null, previous) when there was a current
    // item, and finally drops every cached presentation.
    override fun clear() {
        SDKPlayerLogger.log("PlaylistFeature.clear()")
        synchronized(playlistMutex) {
            if (playlistItems.isEmpty()) return
            // Unload player if currently playing an item from the playlist.
            if (playlistItems.contains(player.currentContent)) {
                player.unload()
            }
            val prevItem = currentItem
            playlistItems.clear()
            currentItem = null
            _currentItemIndex = null
            onPlaylistEvent(
                PlaylistEvent.PlaylistChange(playlist),
                playlistChangeEventListenerSet,
                playlistChangeOneTimeEventListenerSet,
            )
            prevItem?.let { prevItem ->
                onPlaylistEvent(
                    PlaylistEvent.CurrentItemChange(null, null, prevItem),
                    currentItemChangeEventListenerSet,
                    currentItemChangeOneTimeEventListenerSet,
                )
            }
            // Clear trackers
            cachedPresentationToTrackerMap.values.forEach {
                it.clear(false)
            }
        }
    }

    // Passing a null rendering config makes the full overload use player.renderingConfig.
    override fun play(itemIndex: Int, autoplayed: Boolean) {
        play(itemIndex, null, autoplayed)
    }

    // An index outside the list sends a PlaylistError with null content and starts nothing.
    // Otherwise the player is started first, and then the item is recorded as current, which also
    // schedules caching of the items after it.
    override fun play(itemIndex: Int, renderingConfig: RenderingConfig?, autoplayed: Boolean) {
        // Runs before the lock, so the logged title may differ from the one played if the list
        // changes in between.
        SDKPlayerLogger.log("PlaylistFeature.play(${playlistItems.getOrNull(itemIndex)?.titleId}), autoplayed:$autoplayed")
        synchronized(playlistMutex) {
            var content = playlistItems.getOrNull(itemIndex)
            if (content != null) {
                // Only when autoplay is requested and the item lacks the experience, so an item
                // that already carries Autoplay is not copied again.
                if (autoplayed && !content.playbackExperiences.contains(PlaybackExperience.Autoplay)) {
                    PlayerDLog.logf("Updated ContentConfig to include Autoplay experience")
                    content = copyContentAsAutoplayExperience(content)
                }
                player.start(content, renderingConfig ?: player.renderingConfig)
                // Setting currentItem here makes onPrepared return early when the player's current
                // content equals this content.
                updateCurrentContent(itemIndex, content)
            } else {
                onPlaylistEvent(
                    PlaylistEvent.PlaylistError(
                        null,
                        errorFromCode(PlaylistErrorCode.ATTEMPT_TO_PLAY_ITEM_NOT_IN_LIST),
                    ),
                    playlistErrorEventListenerSet,
                    playlistErrorOneTimeEventListenerSet,
                )
            }
        }
    }

    // Runs under playlistMutex. The nested clear() takes the same monitor again, which is allowed
    // because Java monitors are reentrant.
    override fun onPrepared(videoPresentation: VideoPresentation) {
        // Playlist is cleared if live content is played, and we should never update the current item
        // when the presentation changes to live item, so return early.
        synchronized(playlistMutex) {
            val content = player.currentContent ?: return
            if (content.videoType.isLive) {
                // Live content never enters playlistItems, because add() rejects it and this
                // method returns before inserting, so this clear() empties the list without the
                // unload branch.
                clear()
                return
            }
            // Only need to update current item if
            // this has not been set on the playlist from play().
            if (content == currentItem) return
            // In the case the playlist is replaced
            // with a new title, empty playlist
            val index: Int
            // A prepared item outside the list replaces the playlist and becomes current at index
            // 0, as the only item in the list.
            if (!playlistItems.contains(content)) {
                // For example, with list [A, B] and prepared content X, the list becomes [X], the
                // trackers for A and B are cleared, PlaylistChange is sent, and X becomes current
                // at index 0.
                clearPlaylistForNewItem(content)
                index = 0
            } else {
                index = playlistItems.indexOf(content)
            }
            updateCurrentContent(index, content)
        }
    }

    // The caller must hold playlistMutex. currentItem is left unchanged here, so the following
    // updateCurrentContent reports the old item as the previous one.
    private fun clearPlaylistForNewItem(content: ContentConfig) {
        playlistItems.clear()
        playlistItems.add(content)
        cachedPresentationToTrackerMap.values.forEach { it.clear(false) }
        onPlaylistEvent(
            PlaylistEvent.PlaylistChange(playlist),
            playlistChangeEventListenerSet,
            playlistChangeOneTimeEventListenerSet,
        )
    }

    // The caller must hold playlistMutex. After the event, the previous item's tracker is cleared
    // and caching is scheduled with the configured deferral. For example, list [A, B, C, D] with
    // index 1 queues [B, C, D], and B is skipped if it is already tracked.
    private fun updateCurrentContent(index: Int, content: ContentConfig) {
        val prevItem = currentItem
        currentItem = content
        _currentItemIndex = index
        onPlaylistEvent(
            PlaylistEvent.CurrentItemChange(_currentItemIndex, content, prevItem),
            currentItemChangeEventListenerSet,
            currentItemChangeOneTimeEventListenerSet,
        )
        if (prevItem != null) {
            // Destroys the previous item's cached presentation unless registerStickyListener
            // already handed it off, in which case the tracker is already gone from the map.
            cachedPresentationToTrackerMap[prevItem]?.clear(false)
        }
        // The slice includes the current item itself. When preinit is disabled and the player has
        // content, canCachePresentation refuses every item.
        cachePresentations(playlistItems.slice(index until playlistItems.size), presentationCacheDeferralTime)
    }

    // Clears every tracker with isDestroyed true, which passes false as destroyPresentationAsync's
    // second argument. It sends no events and leaves currentItem and the index as they are.
    override fun onDestroy() {
        synchronized(playlistMutex) {
            cachedPresentationToTrackerMap.values.forEach {
                it.clear(true)
            }
            playlistItems.clear()
        }
    }

    // No-op, since the playlist keeps no view state.
    override fun onParentViewChanged(parentView: ViewGroup) {
    }

    // No-op. Trackers are released only through clear paths and onDestroy.
    override fun onTerminate() {
    }

    // Refuses content that already has a tracker, and refuses when the number of trackers has
    // reached presentationCache.getMaxCacheSize for this client. For example, with a maximum of 2
    // and two trackers, a third item is skipped with a log line. It also refuses while the player
    // has content unless continuous-play preinit is enabled.
    private fun canCachePresentation(contentToCache: ContentConfig): Boolean {
        if (cachedPresentationToTrackerMap.containsKey(contentToCache)) return false
        if (cachedPresentationToTrackerMap.size >=
            presentationCache.getMaxCacheSize(false, playerConfig.additionalConfigs.clientId)
        ) {
            SDKPlayerLogger.log(
                "PlaylistFeature: Skipping caching of " + contentToCache.titleId + ". Cache is full.",
            )
            return false
        }

        // when preinit is disabled, don't cache if an item is already playing.
        if (player.currentContent != null && !playbackConfig.isContinuousPlayPreinitEnabled) return false

        SDKPlayerLogger.log("PlaylistFeature: Caching " + contentToCache.titleId)
        return true
    }

    // Only the three playlist event classes are recognised, and any other class is ignored
    // silently. The unchecked cast matches the set chosen by the class comparison.
    override fun <E : PlaylistEvent> on(event: Class<E>, callback: PlaylistEventListener<E>) {
        if (event == PlaylistEvent.PlaylistChange::class.java) {
            playlistChangeEventListenerSet.add(callback as PlaylistEventListener<PlaylistEvent.PlaylistChange>)
        } else if (event == PlaylistEvent.CurrentItemChange::class.java) {
            currentItemChangeEventListenerSet.add(callback as PlaylistEventListener<PlaylistEvent.CurrentItemChange>)
        } else if (event == PlaylistEvent.PlaylistError::class.java) {
            playlistErrorEventListenerSet.add(callback as PlaylistEventListener<PlaylistEvent.PlaylistError>)
        }
    }

    // Same routing as on(), but into the one-time sets that onPlaylistEvent empties after the next
    // dispatch of that type.
    override fun <E : PlaylistEvent> once(event: Class<E>, callback: PlaylistEventListener<E>) {
        if (event == PlaylistEvent.PlaylistChange::class.java) {
            playlistChangeOneTimeEventListenerSet.add(callback as PlaylistEventListener<PlaylistEvent.PlaylistChange>)
        } else if (event == PlaylistEvent.CurrentItemChange::class.java) {
            currentItemChangeOneTimeEventListenerSet.add(callback as PlaylistEventListener<PlaylistEvent.CurrentItemChange>)
        } else if (event == PlaylistEvent.PlaylistError::class.java) {
            playlistErrorOneTimeEventListenerSet.add(callback as PlaylistEventListener<PlaylistEvent.PlaylistError>)
        }
    }

    // Removes the callback from both the persistent and the one-time set of the given type.
    override fun <E : PlaylistEvent> off(event: Class<E>, callback: PlaylistEventListener<E>) {
        if (event == PlaylistEvent.PlaylistChange::class.java) {
            playlistChangeEventListenerSet.remove(callback as PlaylistEventListener<PlaylistEvent.PlaylistChange>)
            playlistChangeOneTimeEventListenerSet.remove(callback as PlaylistEventListener<PlaylistEvent.PlaylistChange>)
        } else if (event == PlaylistEvent.CurrentItemChange::class.java) {
            currentItemChangeEventListenerSet.remove(callback as PlaylistEventListener<PlaylistEvent.CurrentItemChange>)
            currentItemChangeOneTimeEventListenerSet.remove(callback as PlaylistEventListener<PlaylistEvent.CurrentItemChange>)
        } else if (event == PlaylistEvent.PlaylistError::class.java) {
            playlistErrorEventListenerSet.remove(callback as PlaylistEventListener<PlaylistEvent.PlaylistError>)
            playlistErrorOneTimeEventListenerSet.remove(callback as PlaylistEventListener<PlaylistEvent.PlaylistError>)
        }
    }

    /**
     * Internal fun. Registers a VideoPresentationEventListener on the cached presentation which
     * triggers a "sticky" event. In this context, sticky means that if the cached presentation has
     * produced an event prior to this point in time, the event will be sent to the callback.
     *
     * Example:
     * If one event occurred on the cached video presentation that is desirable to consume, a
     * onPrepared event for example, then any methods being invoked inside the onPrepared event
     * will be triggered on the VideoPresentationEventListener being registered in this method,
     * even though it was called after the onPrepared event occurred.
     */
    internal open fun registerStickyVideoPresentationEventListener(content: ContentConfig, listener: VideoPresentationEventListener) {
        // Without a tracker for this content, the listener is not registered anywhere and gets no
        // events.
        val tracker = cachedPresentationToTrackerMap[content]
        tracker?.registerStickyListener(listener)
    }

    // Called both under playlistMutex and from tracker callbacks holding only the tracker's mutex.
    // toList() snapshots each set so callbacks may call on or off during dispatch. Persistent
    // listeners run first. A one-time listener added while the one-time snapshot is running is
    // cleared without being called.
    fun <E : PlaylistEvent> onPlaylistEvent(
        playlistEvent: E,
        playlistEventListenerSet: MutableSet<PlaylistEventListener<E>>,
        playlistEventOneTimeListenerSet: MutableSet<PlaylistEventListener<E>>,
    ) {
        playlistEventListenerSet.toList().forEach { it.on(playlistEvent) }
        playlistEventOneTimeListenerSet.toList().forEach { it.on(playlistEvent) }
        playlistEventOneTimeListenerSet.clear()
    }

    // The cache-size check is repeated for each item against the growing map, so a long list stops
    // being cached once the limit is reached.
    private fun cachePresentations(contentConfigs: List<ContentConfig>, delay: TimeSpan) {
        contentConfigs.forEach {
            if (canCachePresentation(it)) {
                cachePresentation(it, delay)
            }
        }
    }

    // The tracker goes into the map before the work is scheduled, so a repeat request for the same
    // content is refused by canCachePresentation.
    private fun cachePresentation(content: ContentConfig, delay: TimeSpan) {
        val tracker = CachedPresentationTracker(content)
        cachedPresentationToTrackerMap[content] = tracker
        tracker.cachePresentation(delay)
    }

    // Prepends Autoplay to the existing experiences. The content must be a ContentConfigData for
    // the cast and copy to work.
    private fun copyContentAsAutoplayExperience(content: ContentConfig): ContentConfig {
        val newPlaybackExperiences =
            mutableListOf(PlaybackExperience.Autoplay).apply { addAll(content.playbackExperiences) }
        return (content as ContentConfigData).copy(playbackExperiences = newPlaybackExperiences)
    }

    // Owns the cached presentation of one content. listenerSet sends presentation events both to
    // bufferedListener, which records them, and to this tracker, which reacts to preparation,
    // errors and termination. Callbacks this class does not override go to
    // AbstractVideoPresentationEventListener.
    private inner class CachedPresentationTracker(private val content: ContentConfig) :
        VideoPresentationEventListener by AbstractVideoPresentationEventListener {
        private val listenerSet = VideoPresentationEventListenerSet()
        private var presentationCacheFuture: ScheduledFuture<*>? = null
        private var currentCachedPresentation: VideoPresentation? = null
        private val presentationCacheMutex = Object()
        /**
         * A retroactive proxy. It keeps events until startDispatchingEvents is called and then
         * replays them to the listeners added to it.
         */
        private val bufferedListener =
            RetroactiveEventListenerProxyFactory.createProxy(
                VideoPresentationEventListener::class.java,
            )

        /**
         * Builds the video specification, options and optional offline path on the calling thread,
         * then schedules preparation after the delay. Audio track ids come from stream preferences
         * only for non-live content, and a live audio language only for live content.
         */
        fun cachePresentation(delay: TimeSpan) {
            synchronized(presentationCacheMutex) {
                val streamPreferences = player.streamFeature.audioStreamPreferences
                val contentAudioTrackIds = if (!content.videoType.isLive) {
                    mtaUtils.generateAudioTrackIdsFromStreamMatchers(streamPreferences)
                } else ImmutableList.of()
                val audioTrackId = mtaUtils.getInitialAudioTrackId(
                    content,
                    contentAudioTrackIds,
                )
                val liveAudioLanguage = if (content.videoType.isLive) {
                    mtaUtils.generateLiveAudioLanguageFromAudioStreamMatchers(streamPreferences)
                } else null

                val videoSpecification = videoSpecUtil.createVideoSpec(
                    content = content,
                    preferredAudioTrackIds = contentAudioTrackIds,
                    initialAudioTrackId = audioTrackId,
                    playbackLaunchSource = PlaybackLaunchSource.NEXT_UP_CARD,
                    showFirstFrameOnLoad = playerConfig.additionalConfigs.showFirstFrameOnLoad,
                    liveAudioLanguage = liveAudioLanguage,
                )
                val videoOptions = videoSpecUtil.createVideoOptions(
                    content,
                    playerConfig.additionalConfigs.clientId,
                )
                // When a download exists its storage path is passed, so the presentation is
                // prepared from local storage. Otherwise null is passed.
                val offlineDownloadOptional = downloadManager.getOfflineDownloadIfPresent(
                    content.titleId,
                    content.sessionContext,
                )
                // The buffer is registered before the tracker, so every event is recorded for
                // later replay even once this tracker detaches itself.
                listenerSet.addListener(bufferedListener)
                listenerSet.addListener(this)
                // The future is kept so clear() can cancel preparation that has not started yet.
                presentationCacheFuture = presentationCacheExecutor.schedule(
                    {
                        presentationCache.preparePresentationAsync(
                            videoSpecification,
                            videoOptions,
                            offlineDownloadOptional.orNull()?.storagePath,
                            player.videoRenderingSettings,
                            listenerSet,
                            player.playerId,
                        )
                    },
                    delay.totalMilliseconds,
                    TimeUnit.MILLISECONDS,
                )
            }
        }

        /**
         * Hands the presentation to the given listener. The listener receives the buffered events,
         * the tracker stops receiving its own callbacks, and the presentation reference is dropped
         * so the clear() that follows cancels any pending schedule and removes the map entry
         * without destroying the presentation.
         */
        fun registerStickyListener(listener: VideoPresentationEventListener) {
            synchronized(presentationCacheMutex) {
                EventListenerProxy.addListener(bufferedListener, listener)
                EventListenerProxy.startDispatchingEvents(arrayOf(bufferedListener))
                listenerSet.removeListener(this)

                // Null the presentation so that clear() does not destroy it.
                currentCachedPresentation = null
                clear(false)
            }
        }

        /**
         * Reports the failure as a PlaylistError for this content and then drops the tracker and
         * any prepared presentation.
         */
        override fun onError(presentation: VideoPresentation, errorCode: MediaErrorCode) {
            synchronized(presentationCacheMutex) {
                onPlaylistEvent(
                    PlaylistEvent.PlaylistError(content, errorFromCode(errorCode)),
                    playlistErrorEventListenerSet,
                    playlistErrorOneTimeEventListenerSet,
                )
                clear(false)
            }
        }

        /**
         * Recording the presentation is what lets clear() destroy it later. A tracker that never
         * reaches this point has nothing to destroy.
         */
        override fun onPrepared(presentation: VideoPresentation, dataSource: PlaybackDataSource) {
            synchronized(presentationCacheMutex) {
                currentCachedPresentation = presentation
            }
        }

        /**
         * clear() takes presentationCacheMutex itself, so this callback needs no lock of its own.
         */
        override fun onTerminated() {
            clear(false)
        }

        /**
         * Can be called more than once: later calls find no future, no presentation and no map
         * entry. cancel(false) does not interrupt a preparation that is already running.
         * isDestroyed only flips the flag passed to destroyPresentationAsync.
         */
        fun clear(isDestroyed: Boolean) {
            synchronized(presentationCacheMutex) {
                if (presentationCacheFuture != null) {
                    if (!presentationCacheFuture!!.isDone) presentationCacheFuture?.cancel(false)
                    presentationCacheFuture = null
                }
                currentCachedPresentation?.specification?.let {
                    presentationCache.destroyPresentationAsync(
                        it,
                        !isDestroyed,
                        player.playerId,
                    )
                }
                currentCachedPresentation = null
                this@PlaylistFeatureImpl.cachedPresentationToTrackerMap.remove(content)
            }
        }
    }

    // Numeric codes 6001 to 6004 carried in PlaylistError events. getName and toReportableString
    // both return the constant's name.
    enum class PlaylistErrorCode(private val numberCode: Int) : MediaErrorCode {
        ATTEMPT_TO_ADD_LIVE_TITLE(6001),
        ATTEMPT_TO_REMOVE_ITEM_NOT_IN_LIST(6002),
        ATTEMPT_TO_REMOVE_CURRENTLY_PLAYING_ITEM(6003),
        ATTEMPT_TO_PLAY_ITEM_NOT_IN_LIST(6004), ;

        override fun getName() = name

        override fun getNumber() = numberCode

        override fun toReportableString() = name
    }

    // Reads the caching deferral from media configuration. Unless the override flag is true, a
    // fixed 60 seconds is used. When it is true, the configured value is used, and that value
    // itself defaults to 60 seconds.
    companion object : MediaConfigBase() {
        private val presentationCacheDeferralTimeConfig = newTimeConfigurationValue(
            "rothko_playlistPresentationCacheDeferralSeconds",
            TimeSpan.fromSeconds(
                60.0,
            ),
            TimeUnit.SECONDS,
        )
        private val shouldOverrideDeferralTimeConfig = newBooleanConfigValue(
            "rothko_shouldOverridePlaylistPresentationCacheDeferralTime", false,
        )

        /**
         * Computed on every access. The constructor default reads it once per instance, so a
         * config change affects only instances created afterwards.
         */
        val deferralTime: TimeSpan
            get() {
                return if (shouldOverridePresentationCacheDeferralTime()) {
                    presentationCacheDeferralTimeConfig.value
                } else {
                    TimeSpan.fromSeconds(60.0)
                }
            }

        private fun shouldOverridePresentationCacheDeferralTime(): Boolean =
            shouldOverrideDeferralTimeConfig.value
    }
}
