/*
 * Keeps a bounded set of prepared video presentations in an insertion-ordered map, keyed by a
 * PresentationKey built from each VideoSpecification, so that the oldest entry is evicted first.
 * Pre-init, lookup, destroy and clear requests each become a task on mExecutor, which the default
 * constructor gives a single thread. Those tasks change the map and the per-kind counters without
 * holding a lock, and mMutex is taken only for the one-time limit computation and for pruning
 * pending pre-init futures. getPresentation blocks until its task returns a matching unconsumed
 * presentation or a newly prepared one, then marks it consumed. Pre-init turns video caching off
 * through a second executor until onPresentationPreparedOrErrored turns it back on.
 */
package com.amazon.avod.playbackclient.presentation;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerResourcesManager;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerUtils;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qahooks.QASeekFeature;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * PresentationCache implementation that prepares a limited number of presentation instances. If the cache is full
 * then the oldest cached presentation is evicted, or the prepare request fails.
 */
public class LimitedInstancePresentationCache implements PresentationCache {
    /**
     * A failed pre-init increments a counter whose name is this prefix followed by the error
     * code's name.
     */
    private static final String METRIC_PREFIX = "PreinitFailure-";
    /**
     * Used as the format argument for the ProfiledRunnable trace names and as the prefix of the
     * presentation-creation trace key.
     */
    private static final String TRACE_TAG = LimitedInstancePresentationCache.class.getSimpleName();

    private final NetworkConnectionManager mNetworkConnectionManager;
    private final Supplier<VideoPresentationFactory> mVideoPresentationFactorySupplier;
    /**
     * Runs every prepare, lookup, destroy and clear task. Those tasks read and write
     * mCachedPresentations and the counters without mMutex, so they are kept apart only by this
     * executor running one task at a time, as the default constructor sets it up.
     */
    private final ExecutorService mExecutor;
    /**
     * Separate from mExecutor, so a caching toggle is not queued behind prepare tasks and does not
     * delay them.
     */
    private final ExecutorService mCacheToggleExecutor;
    /**
     * Insertion order makes iteration start at the oldest entry. evictOldestPresentation relies on
     * this when it picks a victim, and so does the next-up branch of prepareVideo when it takes a
     * session id.
     */
    private final LinkedHashMap<PresentationKey, PresentationBundle> mCachedPresentations;
    /**
     * Holds only the futures of pre-init requests, so that later pre-init calls can drop finished
     * ones and cancel the oldest pending ones. Futures from getPresentation are not added, so they
     * are never cancelled here.
     */
    private final Queue<Future<?>> mCacheRequestQueue;
    private final MediaSystem mMediaSystem;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;
    private final boolean mPreferContentIdForVideoSpecMatch;
    private final boolean mShouldDisableWhisperCacheDuringPreinit;
    /**
     * Largest allowed gap between the cached and requested start times for a cached presentation
     * to still count as a match. It is converted to nanoseconds once, from the config TimeSpan.
     */
    private final long mSpecStartTimeMatchThresholdNanos;
    private final boolean mShouldUseCachedNetworkInfo;
    private final boolean mShouldDestroyDuplicatePresentation;
    private final boolean mShouldReplayEventsForCachedPresentation;
    private final AloysiusReportingExtensions mReportingExtensions;
    private final boolean mIsMultiPlayerEnabled;
    private final MultiPlayerResourcesManager mMultiPlayerResourcesManager;

    /**
     * When true, PresentationKey equality and hashing also compare the player id, so the same spec
     * can be cached once per player.
     */
    private final boolean mShouldAppendPlayerIdToPresentationKey;

    private final Object mMutex = new Object();

    /**
     * The limits below stay at zero until initialize runs on the first public call.
     */
    private boolean mInitialized = false;
    private int mMaxStandardPresentations = 0;
    private int mMaxMultiviewPresentations = 0;
    private int mMaxSecurePresentations = 0;
    private int mMaxClearPresentations = 0;
    /**
     * The overall map limit, which is the larger of the two per-kind limits. For example, a
     * standard limit of 2 and a multiview limit of 4 give 4.
     */
    private int mMaxCacheSize = 0;
    /**
     * Each cached entry is counted twice: once as standard or multiview, and once as secure or
     * clear. prepareVideo increments these counters and destroyPresentationInternal decrements
     * them.
     */
    private int mCachedStandardPresentations = 0;
    private int mCachedMultiviewPresentations = 0;
    private int mCachedClearPresentations = 0;
    private int mCachedSecurePresentations = 0;


    /**
     * Every config flag is read once here, so this instance keeps those values for its whole life.
     * Collaborators are null-checked up front, so a missing one fails at construction rather than
     * during a prepare.
     */
    private LimitedInstancePresentationCache(final @Nonnull NetworkConnectionManager networkConnectionManager,
                                             final @Nonnull Supplier<VideoPresentationFactory>
                                                 videoPresentationFactorySupplier,
                                             final @Nonnull ExecutorService executor,
                                             final @Nonnull ExecutorService cacheToggleExecutor,
                                             final @Nonnull UserWatchSessionIdManager userWatchSessionIdManager,
                                             final @Nonnull MediaSystem mediaSystem,
                                             final @Nonnull PresentationCacheConfig presentationCacheConfig,
                                             final @Nonnull AloysiusReportingExtensions reportingExtensions,
                                             final @Nonnull MultiPlayerConfig multiPlayerConfig,
                                             final @Nonnull MultiPlayerResourcesManager multiPlayerResourcesManager) {
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mVideoPresentationFactorySupplier = Preconditions.checkNotNull(videoPresentationFactorySupplier,
                "videoPresentationFactorySupplier");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mCacheToggleExecutor = Preconditions.checkNotNull(cacheToggleExecutor, "cacheToggleExecutor");
        mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");
        mCachedPresentations = new LinkedHashMap<>();
        mCacheRequestQueue = new ArrayDeque<>();
        Preconditions.checkNotNull(presentationCacheConfig, "presentationCacheConfig");
        mPreferContentIdForVideoSpecMatch = presentationCacheConfig.preferContentIdForVideoSpecMatch();
        mShouldDisableWhisperCacheDuringPreinit = presentationCacheConfig.shouldDisableWhisperCacheDuringPreinit();
        mSpecStartTimeMatchThresholdNanos = presentationCacheConfig.getSpecStartTimeMatchThreshold().getTotalNanoSeconds();
        mShouldUseCachedNetworkInfo = presentationCacheConfig.shouldUseCachedNetworkInfo();
        mShouldDestroyDuplicatePresentation = presentationCacheConfig.shouldDestroyDuplicatePresentation();
        mShouldReplayEventsForCachedPresentation = presentationCacheConfig.shouldReplayEventsForCachedPresentation();
        mReportingExtensions = Preconditions.checkNotNull(reportingExtensions);

        mIsMultiPlayerEnabled = multiPlayerConfig.isMultiPlayerEnabled();
        mMultiPlayerResourcesManager = Preconditions.checkNotNull(multiPlayerResourcesManager,
                "multiPlayerResourcesManager");
        mShouldAppendPlayerIdToPresentationKey = multiPlayerConfig.shouldAppendPlayerIdToPresentationKey();
    }

    /**
     * The holder class is initialized on the first call, so the singleton and its executors are
     * created lazily; class initialization makes that creation happen only once.
     */
    public static LimitedInstancePresentationCache getInstance() {
        return LimitedInstancePresentationCache.SingletonHolder.INSTANCE;
    }

    /**
     * The factory supplier is memoized, so the VideoPresentationFactory is fetched from
     * MediaSystem on the first prepare and reused after that. Each executor is given one fixed
     * thread.
     */
    private LimitedInstancePresentationCache() {
        this(
                NetworkConnectionManager.getInstance(),
                Suppliers.memoize(new VideoPresentationFactorySupplier()),
                ExecutorBuilder.newBuilderFor(LimitedInstancePresentationCache.class)
                        .withFixedThreadPoolSize(1)
                        .build(),
                ExecutorBuilder.newBuilderFor(LimitedInstancePresentationCache.class, "WhisperCacheToggle")
                        .withFixedThreadPoolSize(1)
                        .build(),
                UserWatchSessionIdManager.getInstance(),
                MediaSystem.getInstance(),
                PresentationCacheConfig.getInstance(),
                AloysiusReportingExtensions.getInstance(),
                MultiPlayerConfig.INSTANCE,
                MultiPlayerResourcesManager.INSTANCE);
    }

    /**
     * Pairs a prepared presentation with the spec and storage path it was built for, which
     * shouldCachePresentation compares against later requests. The consumed flag changes from
     * false to true when getPresentation vends the presentation, and it is read and written only
     * inside executor tasks.
     */
    private static class PresentationBundle {
        private final CachedVideoPresentation mCachedPresentation;
        private final VideoSpecification mCachedSpec;
        private final File mCachedStoragePath;
        private boolean mCachedPresentationIsConsumed = false;

        public PresentationBundle(@Nonnull final CachedVideoPresentation cachedPresentation,
                                  @Nonnull final VideoSpecification cachedSpec,
                                  @Nullable final File cachedStoragePath) {
            mCachedPresentation = Preconditions.checkNotNull(cachedPresentation, "cachedPresentation");
            mCachedSpec = Preconditions.checkNotNull(cachedSpec, "cachedSpec");
            mCachedStoragePath = cachedStoragePath;
        }
    }

    /**
     * Runs its body only once. The client id of the first caller fixes the standard limit for the
     * life of the instance, and later calls with other ids change nothing. If the first call comes
     * from destroyPresentationAsync or clearAsync, the limits are computed with a null client id.
     */
    private void initialize(final @Nullable String clientId) {
        synchronized (mMutex) {
            if (!mInitialized) {
                mMaxStandardPresentations = computeMaxStandardPresentations(clientId);
                mMaxMultiviewPresentations = computeMaxMultiviewPresentations();
                mMaxCacheSize = Math.max(mMaxStandardPresentations, mMaxMultiviewPresentations);
                mInitialized = true;
            }
        }
    }

    /**
     * The base limit is 2 when continuous-play pre-init is on, either globally or for this client,
     * and the DRM system allows more than one session; otherwise it is 1. In multi-player mode
     * this method also sets the secure and clear limits and raises the base to their sum. For
     * example, a base of 2 with 1 secure and 3 clear gives 4.
     */
    private int computeMaxStandardPresentations(final @Nullable String clientId) {
        int maxStandardPresentations = (PlaybackConfig.getInstance().isContinuousPlayPreinitEnabled() ||
                PlaybackConfig.getInstance().isContinuousPlayPreinitEnabledFor(clientId)) &&
                mMediaSystem.getBaseDrmSystem().getMaxSessionCount() > 1 ?
                2 : 1;
        if (mIsMultiPlayerEnabled) {
            mMaxSecurePresentations = mMultiPlayerResourcesManager.adjustedMaxPlayers(true, null);
            mMaxClearPresentations = mMultiPlayerResourcesManager.adjustedMaxPlayers(false, null);
            maxStandardPresentations = Math.max(
                    maxStandardPresentations, mMaxSecurePresentations + mMaxClearPresentations);
        }
        // A configured override replaces the computed cache size.
        if (PresentationCacheConfig.getInstance().shouldOverrideMaxPresentationCacheSize()) {
            // The override replaces only the standard limit. The secure and clear limits set above
            // stay as they are and still govern isCacheFull in multi-player mode.
            maxStandardPresentations = PresentationCacheConfig.getInstance().getMaxPresentationCacheSize();
        }

        return maxStandardPresentations;
    }

    /**
     * Returns 0 when multiview is disabled. Outside multi-player mode, isCacheFull then reports
     * every multiview request as full, so preparing one has to evict an entry first.
     */
    private int computeMaxMultiviewPresentations() {
        if (!MultiViewServerConfig.INSTANCE.isMultiviewEnabled()) {
            return 0;
        }

        return MultiViewServerConfig.INSTANCE.getMaxNumberOfPlaybackScreens();
    }

    /**
     * Returns as soon as the task is queued. A PrepareFailedException inside the task is only
     * counted and logged, so the caller never sees a pre-init failure.
     */
    @Override
    public void preparePresentationAsync(final @Nonnull VideoSpecification videoSpec,
                                         final @Nonnull VideoOptions videoOptions,
                                         final @Nullable File downloadStoragePath,
                                         final @Nullable VideoRenderingSettings renderingSettings,
                                         final @Nullable VideoPresentationEventListener presentationEventListener,
                                         final @Nullable String playerId) {
        Preconditions.checkNotNull(videoSpec, "videoSpec");
        Preconditions.checkNotNull(videoOptions, "videoOptions");
        // Must come before cleanRequestQueue, which compares the queue length against
        // mMaxCacheSize.
        initialize(getClientIdFrom(videoOptions));

        // Pruning before submitting keeps at most mMaxCacheSize pre-init futures in the queue once
        // this one is added. For example, with a limit of 2 and two pending futures, the oldest is
        // cancelled, leaving one, and the new one makes two.
        cleanRequestQueue();
        class PrepareVideoTask implements Runnable {
            @Override
            public void run() {
                try {
                    prepareVideo(
                            downloadStoragePath,
                            videoSpec,
                            videoOptions,
                            renderingSettings,
                            presentationEventListener,
                            true /* isPreInit */,
                            playerId);
                } catch (final PrepareFailedException e) {
                    Profiler.incrementCounter(METRIC_PREFIX + e.getError().getErrorCode().getName(),
                            new MinervaEventData(
                                    MinervaEventData.MetricGroup.PLAYBACK_CACHING,
                                    MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID));

                    PlayerDLog.exceptionf(e, "Failed to pre-init");
                }
            }
        }

        // Wrapped in ProfiledRunnable so the task is traced at DEBUG level under a name made from
        // TRACE_TAG and ":preparePresentation".
        final Future<?> requestTask = mExecutor.submit(
                new ProfiledRunnable(new PrepareVideoTask(), Profiler.TraceLevel.DEBUG, "%s:preparePresentation", TRACE_TAG)
        );
        // The future is recorded so that a later pre-init call can cancel this request while it is
        // still waiting in the executor.
        mCacheRequestQueue.add(requestTask);
        // Video caching is switched off after the task is queued and is switched back on in
        // onPresentationPreparedOrErrored. Both toggles run on mCacheToggleExecutor, not in step
        // with the prepare task.
        toggleCaching(false);
    }

    /**
     * First drops every future that is done or cancelled. Then, while the queue is at or above
     * mMaxCacheSize, it cancels the oldest remaining future, which leaves room for exactly one
     * more.
     */
    private void cleanRequestQueue() {
        synchronized (mMutex) {
            // Clean out already completed tasks
            final Iterator<Future<?>> iterator = mCacheRequestQueue.iterator();
            while (iterator.hasNext()) {
                final Future<?> task = iterator.next();
                if (!task.isDone() && !task.isCancelled()) {
                    // still pending, keep it in the queue
                    continue;
                }
                iterator.remove();
            }
            // Cancel the oldest pending requests while the queue is at capacity
            while (mCacheRequestQueue.size() >= mMaxCacheSize) {
                @Nullable final Future<?> cancelTask = mCacheRequestQueue.poll();
                if (cancelTask != null) {
                    // cancel(false) does not interrupt a task that is already running. It only
                    // stops a pre-init that has not started, and such a task then never touches
                    // the cache.
                    cancelTask.cancel(false);
                }
            }
        }
    }

    /**
     * Does nothing unless the config flag is set and the media system is already initialized. The
     * change itself runs later, on the toggle executor.
     */
    private void toggleCaching(final boolean enabled) {
        if (mShouldDisableWhisperCacheDuringPreinit && mMediaSystem.isInitialized()) {
            mCacheToggleExecutor.submit(() -> {
                PlayerDLog.warnf("PresentationCache: toggling whispercache enabled: %s", enabled);
                mMediaSystem.getVideoCacheManager().setCachingIsEnabled(enabled);
            });
        }
    }

    /**
     * Blocks the calling thread until the task finishes on mExecutor, so the task sees the results
     * of every request queued before it. The task prepares with isPreInit false, so it may evict
     * consumed entries when the cache is full. It returns a matching unconsumed presentation if
     * one exists, otherwise a newly built one, and marks it consumed either way.
     */
    @Override
    @Nonnull
    public CachedVideoPresentation getPresentation(final @Nonnull VideoSpecification videoSpec,
                                                   final @Nonnull VideoOptions videoOptions,
                                                   final @Nullable File downloadStoragePath,
                                                   final @Nullable VideoRenderingSettings renderingSettings,
                                                   final @Nullable VideoPresentationEventListener presentationEventListener,
                                                   final @Nullable String playerId) throws
            PrepareFailedException {
        Preconditions.checkNotNull(videoSpec, "videoSpec");
        Preconditions.checkNotNull(videoOptions, "videoOptions");
        initialize(getClientIdFrom(videoOptions));

        class GetPresentationTask implements Callable<CachedVideoPresentation> {

            @Override
            public CachedVideoPresentation call() throws PrepareFailedException {
                // Returns false when an existing unconsumed presentation matched the request, and
                // true when a new one was built and cached for this key.
                final boolean didPrepare = prepareVideo(
                        downloadStoragePath,
                        videoSpec,
                        videoOptions,
                        renderingSettings,
                        presentationEventListener,
                        false /* isPreInit */,
                        playerId);

                // On this path, prepareVideo has either matched an unconsumed bundle under this
                // key or put a new one there, so this lookup finds the bundle to vend.
                final PresentationBundle presentationBundle = getPresentationFromCache(videoSpec, playerId);
                Preconditions2.checkStateWeakly(!presentationBundle.mCachedPresentationIsConsumed,
                        "PresentationCache: CachedVideoPresentation %s being used more than once!",
                        presentationBundle.mCachedPresentation);

                // A bundle that is already consumed is not handed out again: it is terminated and
                // removed, and the whole request starts over.
                if (presentationBundle.mCachedPresentationIsConsumed) {
                    destroyPresentationInternal(videoSpec, false, playerId);
                    return getPresentation(
                            videoSpec,
                            videoOptions,
                            downloadStoragePath,
                            renderingSettings,
                            presentationEventListener,
                            playerId);
                }

                PlayerDLog.logf("PresentationCache: Marking presentation spec: %s and storagePath: %s as consumed and" +
                                " vending it.",
                        presentationBundle.mCachedSpec,
                        presentationBundle.mCachedStoragePath);
                // If there was already a cached presentation and we got its event listener we should
                // register that new listener and replay already received events so that the client can start
                // as if there was no race with the cache.
                if (!didPrepare && (presentationEventListener != null && mShouldReplayEventsForCachedPresentation)) {
                    PlayerDLog.logf("PresentationCache: Using existing cached presentation and replaying events");
                    presentationBundle.mCachedPresentation.registerListenerAndReplayEvents(presentationEventListener);
                }

                // Once consumed, the entry stays in the map. A later pre-init for the same key
                // returns early in shouldCachePresentation, while a later getPresentation destroys
                // the entry and builds a fresh one.
                presentationBundle.mCachedPresentationIsConsumed = true;
                return presentationBundle.mCachedPresentation;
            }
        }

        // With one executor thread, this task runs after every task submitted earlier, so a
        // pre-init still pending for the same spec is finished and then reused rather than built
        // twice.
        final Future<CachedVideoPresentation> presentationFuture = mExecutor.submit(new GetPresentationTask());
        return getOrThrowPrepareFailed(presentationFuture);
    }

    /**
     * Waits without giving up on interrupts; Guava restores the thread's interrupt flag
     * afterwards. A PrepareFailedException thrown inside the task is rethrown unwrapped for the
     * caller, and any other cause is wrapped in a RuntimeException. A CancellationException is not
     * caught.
     */
    @Nonnull
    private CachedVideoPresentation getOrThrowPrepareFailed(
            final @Nonnull Future<CachedVideoPresentation> presentationFuture) throws PrepareFailedException {
        try {
            return Uninterruptibles.getUninterruptibly(presentationFuture);
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof PrepareFailedException) {
                throw (PrepareFailedException) cause;
            } else {
                throw new RuntimeException("PresentationCache: Exception occurred when trying to get presentation",
                        e.getCause());
            }
        }
    }

    /**
     * Queued on mExecutor behind any pending prepares, so it destroys what they built. If nothing
     * is cached for the spec and player id when it runs, it only logs a warning.
     * isLaunchingNextEpisode is passed through to terminate.
     */
    @Override
    public void destroyPresentationAsync(final @Nonnull VideoSpecification videoSpecification,
                                         final boolean isLaunchingNextEpisode,
                                         final @Nullable String playerId) {
        // Makes sure limits exist even when this is the first call; they are then computed with a
        // null client id.
        initialize(null);
        class DestroyPlaybackTask implements Runnable {

            @Override
            public void run() {
                destroyPresentationInternal(videoSpecification, isLaunchingNextEpisode, playerId);
            }
        }
        mExecutor.execute(new ProfiledRunnable(new DestroyPlaybackTask(), Profiler.TraceLevel.DEBUG, "%s" +
                ":destroyPlayback", TRACE_TAG));
    }

    @Override
    public void clearAsync() {
        initialize(null);
        class ClearAsyncTask implements Runnable {

            @Override
            public void run() {
                PlayerDLog.logf("PresentationCache: ClearAsync destroying all prepared presentations.");
                // destroyPresentationInternal will remove the underlying presentation from the cache, we don't want to
                // concurrently modify the cache while looping through the mCachedPresentations map
                final Map<VideoSpecification, String> nonNullPlayerIds = new HashMap<>();
                for (Map.Entry<PresentationKey, PresentationBundle> entry : mCachedPresentations.entrySet()) {
                    nonNullPlayerIds.put(entry.getValue().mCachedSpec, entry.getKey().mPlayerId);
                }
                // Every collected pair is destroyed with isLaunchingNextEpisode false, including
                // presentations that getPresentation has already vended.
                for (Map.Entry<VideoSpecification, String> entry : nonNullPlayerIds.entrySet()) {
                    destroyPresentationInternal(entry.getKey(), false, entry.getValue());
                }
            }
        }
        mExecutor.execute(new ProfiledRunnable(new ClearAsyncTask(), Profiler.TraceLevel.DEBUG, "%s" +
                ":clearAsync", TRACE_TAG));
    }

    /**
     * Returns false when no new presentation should be built and true when the caller must build
     * one. Before returning true it may destroy the existing entry for this key. There are three
     * outcomes: a full match that is unconsumed and not errored is reused; a consumed entry met by
     * a pre-init is left alone; any other existing entry is destroyed, except a consumed one met
     * by a pre-init.
     */
    private boolean shouldCachePresentation(final @Nullable File downloadStoragePath,
                                            final @Nonnull VideoSpecification videoSpec,
                                            final boolean isPreInit,
                                            final @Nullable String playerId) {
        final PresentationBundle cachedPresentationBundle = getPresentationFromCache(videoSpec, playerId);
        if (cachedPresentationBundle != null) {
            final boolean isVideoSpecMatching;
            // The config flag picks which spec comparison to use. Both comparisons leave out the
            // start time, which is checked separately against the threshold below.
            if (mPreferContentIdForVideoSpecMatch) {
                isVideoSpecMatching = cachedPresentationBundle.mCachedSpec.equalsIgnoringStartTimePreferContentId(videoSpec);
            } else {
                isVideoSpecMatching = cachedPresentationBundle.mCachedSpec.equalsIgnoringStartTime(videoSpec);
            }

            // For example, with a hypothetical threshold of 2 s, a cached start of 10 s and a
            // requested start of 11.5 s differ by 1.5 s, so the start times match.
            final boolean startTimesMatchWithinThreshold = startTimesMatchWithinThreshold(
                    cachedPresentationBundle.mCachedSpec.getStartTime(), videoSpec.getStartTime());
            final boolean cachedPresentationIsErrored = cachedPresentationBundle.mCachedPresentation.isErrored();
            // The paths are compared by reference with ==, so a match needs the same File
            // instance, or null on both sides.
            final boolean isStoragePathMatching = downloadStoragePath == cachedPresentationBundle.mCachedStoragePath;
            final boolean cachedPresentationIsConsumed = cachedPresentationBundle.mCachedPresentationIsConsumed;

            if (isVideoSpecMatching && startTimesMatchWithinThreshold && !cachedPresentationIsErrored
                    && isStoragePathMatching && !cachedPresentationIsConsumed) {
                PlayerDLog.logf("PresentationCache: Playback already prepared for: spec: %s and storagePath: %s",
                        videoSpec, downloadStoragePath);
                return false;
            }

            if (isPreInit && cachedPresentationIsConsumed &&
                    mCachedPresentations.containsKey(
                            new PresentationKey(videoSpec, mShouldAppendPlayerIdToPresentationKey, playerId))) {
                // This is pre-init request and cache already has this consumed presentation.  In this case, no
                // need to pre-init it again and no need to destroy presentation since it belongs to client now.
                PlayerDLog.logf("PresentationCache: Pre-Init Request: Playback already prepared for consumed " +
                                "presentation: spec: %s and storagePath: %s",
                        videoSpec, downloadStoragePath);
                return false;
            }

            // This condition is true for any non-pre-init request and for a pre-init whose cached
            // entry is unconsumed but did not match. Destroying the entry frees the key and its
            // counters before prepareVideo checks capacity.
            if (!isPreInit || !cachedPresentationIsConsumed) {
                PlayerDLog.warnf("PresentationCache: Destroying prepared presentation because of mismatch: " +
                                "isVideoSpecMatching: %s, startTimesMatchWithinThreshold: %s cachedStartTime: %s, requestedStartTime: %s, isCachedPresentationErrored: %s, " +
                                "isStoragePathMatching: %s, cachedStoragePath: %s, requestedStoragePath: %s, " +
                                "isCachedPresentationConsumed: %s, cachedSpec: %s, requestedSpec: %s",
                        isVideoSpecMatching, startTimesMatchWithinThreshold, cachedPresentationBundle.mCachedSpec.getStartTime(), videoSpec.getStartTime(), cachedPresentationIsErrored,
                        isStoragePathMatching, cachedPresentationBundle.mCachedStoragePath,
                        downloadStoragePath, cachedPresentationIsConsumed, cachedPresentationBundle.mCachedSpec,
                        videoSpec);

                destroyPresentationInternal(videoSpec, false, playerId);
            }
        }

        return true;
    }

    /**
     * Runs on the executor thread. The order of steps is: check connectivity, decide whether to
     * reuse, make room, choose the watch-session id, build and start preparing, then insert and
     * count. It returns false only when an existing presentation was reused, and true otherwise;
     * failures are thrown as PrepareFailedException.
     */
    private boolean prepareVideo(final @Nullable File downloadStoragePath,
                                 final @Nonnull VideoSpecification videoSpec,
                                 final @Nonnull VideoOptions videoOptions,
                                 final @Nullable VideoRenderingSettings renderingSettings,
                                 final @Nullable VideoPresentationEventListener presentationEventListener,
                                 final boolean isPreInit,
                                 final @Nullable String playerId) throws PrepareFailedException {
        Preconditions.checkNotNull(videoSpec, "spec");
        Preconditions.checkNotNull(videoOptions, "options");

        final PresentationKey key = new PresentationKey(videoSpec, mShouldAppendPlayerIdToPresentationKey, playerId);

        // Connectivity is checked before shouldCachePresentation, so a missing connection fails
        // without destroying any cached entry.
        checkPlayableState(videoSpec, downloadStoragePath);

        if (!shouldCachePresentation(downloadStoragePath, videoSpec, isPreInit, playerId)) {
            return false;
        }

        // Room is made by evicting one entry: first the oldest unconsumed entry, and if there is
        // none, a pre-init fails. Otherwise the oldest entry is evicted even if consumed, and the
        // request fails only when the map has no eligible entry at all. For example, with a
        // standard limit of 2 and both entries consumed, a pre-init fails with
        // PRESENTATION_CACHE_FULL, while getPresentation evicts the older entry.
        if (isCacheFull(key.requiresHardwareDrm(), key.isForMultiviewPresentation())) {
            if (!evictOldestPresentation(false, key.requiresHardwareDrm())) {
                if (isPreInit) {
                    throwPrepareFailedCacheFull(videoSpec, downloadStoragePath);
                }
                if (!evictOldestPresentation(true, key.requiresHardwareDrm())) {
                    throwPrepareFailedCacheFull(videoSpec, downloadStoragePath);
                }
            }
        }

        String userWatchSessionId;
        // The session is shared only for next-up launches that are not client-side multiview and
        // only when something is cached. Because of that condition, the multiview argument passed
        // in both calls below is false. The first map entry is the oldest one in insertion order.
        if (videoSpec.getPlaybackLaunchSource() != null && videoSpec.getPlaybackLaunchSource().isNextUp() &&
                !mCachedPresentations.isEmpty() &&
                videoSpec.getMultiviewType() != MultiviewType.CLIENT_SIDE_MULTIVIEW) {
            final PresentationBundle presentationBundle =
                    mCachedPresentations.values().iterator().next();
            final VideoSpecification existingSpec = presentationBundle.mCachedSpec;

            // Reuse userWatchSessionId from previous title
            userWatchSessionId = mUserWatchSessionIdManager.getOrCreate(
                    existingSpec.getTitleId(),
                    videoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW,
                    existingSpec.isTrailer());
            // Save it for this title id as well
            mUserWatchSessionIdManager.set(
                    videoSpec.getTitleId(),
                    videoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW,
                    videoSpec.isTrailer(),
                    userWatchSessionId);
        } else {
            userWatchSessionId = mUserWatchSessionIdManager.getOrCreate(
                    videoSpec.getTitleId(),
                    videoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW,
                    videoSpec.isTrailer());
        }

        PlayerDLog.logf("PresentationCache: prepareVideo: spec: %s, storagePath: %s, (userWatchSessionId = %s)",
                videoSpec,
                downloadStoragePath,
                userWatchSessionId);

        // Can be null. It is wrapped in a CacheMetricsReporter either way, so the presentation
        // always receives a reporter object.
        final @Nullable AloysiusCustomMetadataReporter aloysiusCustomMetadataReporter = getAloysiusCustomMetadataReporter(videoSpec, key);

        final CachedVideoPresentation newPresentation = createCachedPresentation(
                videoSpec,
                downloadStoragePath,
                videoOptions,
                this,
                presentationEventListener,
                isPreInit,
                new CacheMetricsReporter(aloysiusCustomMetadataReporter));

        // If the output display cannot be changed, the error is only logged, and preparation goes
        // ahead with the default display.
        if (renderingSettings != null) {
            try {
                newPresentation.getPresentation().getPlayer().getPlaybackExperienceController().changeOutputDisplay(renderingSettings);
            } catch (PlaybackException e) {
                PlayerDLog.exceptionf(e, "PresentationCache: prepareVideo failed to changeOutputDisplay, so we " +
                                "will not be attempting to enhanced pre-init.");
            }
        }

        // If prepareAsync fails, the new presentation is terminated and never inserted, so the map
        // and counters stay as they were before the call.
        try {
            newPresentation.getPresentation().prepareAsync(isPreInit);
        } catch (MediaException e) {
            PlayerDLog.exceptionf(e, "PresentationCache: Exception preparing video presentation");
            newPresentation.getPresentation().terminate(false);
            throw new PrepareFailedException(PrepareFailedException.Error.MEDIA_EXCEPTION);
        }

        final PresentationBundle newPresentationBundle = new PresentationBundle(
                newPresentation, videoSpec, downloadStoragePath);

        final PresentationBundle previousPresentationBundle = mCachedPresentations.get(key);
        if (previousPresentationBundle != null && mShouldDestroyDuplicatePresentation) {
            if (previousPresentationBundle.mCachedPresentationIsConsumed) {
                // A presentation was already created, we now don't want it to be cached
                PlayerDLog.warnf("PresentationCache: Destroying duplicate new presentation %s for PresentationKey %s",
                        newPresentationBundle, key);

                destroyPresentationInternal(newPresentationBundle.mCachedSpec, false, key.mPlayerId);

                final String ignoreMessage = String.format("Destroying duplicate cache request for consumed title %s",
                        key.mTitleId);
                mReportingExtensions.report(AloysiusReportingExtensions.REXType.PRESENTATION_CACHE_IGNORE,
                        ignoreMessage);

                return true;
            } else {
                // A presentation was already created, we now want it to be overwritten with a newer presentation
                PlayerDLog.warnf("PresentationCache: Destroying existing unconsumed presentation %s for PresentationKey %s",
                        previousPresentationBundle, key);

                // Destroying the previous entry removes it from the map and decrements its
                // counters. The put below then adds the new bundle at the end of the insertion
                // order, making it the newest entry for eviction.
                destroyPresentationInternal(previousPresentationBundle.mCachedSpec, false, key.mPlayerId);

                final String overwriteMessage = String.format("Destroying existing unconsumed presentation for " +
                                "title %s",
                        key.mTitleId);

                mReportingExtensions.report(AloysiusReportingExtensions.REXType.PRESENTATION_CACHE_OVERWRITE,
                        overwriteMessage);
            }
        }

        // Each put is followed by two increments, one of standard or multiview and one of secure
        // or clear. destroyPresentationInternal reverses both.
        mCachedPresentations.put(key, newPresentationBundle);

        if (key.isForMultiviewPresentation()) {
            mCachedMultiviewPresentations++;
        } else {
            mCachedStandardPresentations++;
        }
        if (key.requiresHardwareDrm()) {
            mCachedSecurePresentations++;
        } else {
            mCachedClearPresentations++;
        }

        PlayerDLog.logf("PresentationCache: Put %s in cache map. Cache size: %d/%d, maxStandard: %d, " +
                        "maxMultiview: %d",
                videoSpec.getTitleId(),
                mCachedPresentations.size(),
                mMaxCacheSize,
                mMaxStandardPresentations,
                mMaxMultiviewPresentations);

        PlayerDLog.logf("PresentationCache: Cached items: ");

        // Logs every key in insertion order, oldest first.
        for (PresentationKey presentationKey : mCachedPresentations.keySet()) {
            PlayerDLog.logf("PresentationCache --- %s", presentationKey);
        }

        return true;
    }

    /**
     * The reporting context is built from the title id, the key's player id, the multiview flag
     * and the trailer flag. The result may be null.
     */
    @Nullable
    private AloysiusCustomMetadataReporter getAloysiusCustomMetadataReporter(VideoSpecification videoSpec, PresentationKey key) {
        MediaEventContext mediaEventContext = MediaEventContext.Companion.createMediaEventContext(
                videoSpec.getTitleId(),
                key.mPlayerId,
                key.isForMultiviewPresentation(),
                videoSpec.isTrailer());
        return mReportingExtensions.getAloysiusCustomMetadataReporter(mediaEventContext);
    }

    /**
     * Outside multi-player mode the DRM flag is not used. Full means the map has reached the
     * overall limit or entries of the new request's kind, multiview or standard, have reached theirs.
     */
    private boolean isCacheFull(final boolean requiresHardwareDrm, final boolean isForMultiview) {
        if (mIsMultiPlayerEnabled) {
            return isCacheFullPerContentType(requiresHardwareDrm);
        }

        // For example, with an overall limit of 4 and a standard limit of 2, two cached standard
        // entries leave the map below 4, but a new standard request still counts as full because
        // the standard count has reached 2.
        if (mCachedPresentations.size() >= mMaxCacheSize) {
            return true;
        }

        if (isForMultiview ? mCachedMultiviewPresentations >= mMaxMultiviewPresentations
                : mCachedStandardPresentations >= mMaxStandardPresentations) {
            return true;
        }

        return false;
    }

    /**
     * In multi-player mode, only the counter for the request's DRM kind is checked against its
     * limit; the overall size and the multiview limit are ignored. For example, with a secure
     * limit of 1 and one secure entry cached, a secure request is full, while a clear request is
     * judged against the clear limit only.
     */
    private boolean isCacheFullPerContentType(final boolean requiresHardwareDrm) {
        PlayerDLog.logf("PresentationCache: clear presentations/max allowed: %d/%d, secure presentations/max allowed: %d/%d",
                mCachedClearPresentations, mMaxClearPresentations,
                mCachedSecurePresentations, mMaxSecurePresentations);
        if (requiresHardwareDrm && mCachedSecurePresentations >= mMaxSecurePresentations) {
            return true;
        }

        return !requiresHardwareDrm && mCachedClearPresentations >= mMaxClearPresentations;
    }

    /**
     * Walks the map from oldest to newest and destroys the first eligible entry. In multi-player
     * mode an entry is eligible only if its DRM kind matches the request's. The method returns
     * right after destroying, because the removal changes the map and continuing the loop would
     * throw ConcurrentModificationException. It returns false when no entry qualifies.
     */
    private boolean evictOldestPresentation(final boolean includeConsumed, final boolean requiresHardwareDrm) {
        for (final Map.Entry<PresentationKey, PresentationBundle> entry : mCachedPresentations.entrySet()) {
            final PresentationKey key = entry.getKey();
            final PresentationBundle presentation = entry.getValue();
            if (includeConsumed || !presentation.mCachedPresentationIsConsumed) {
                final VideoSpecification bundleSpec = presentation.mCachedSpec;
                if (mIsMultiPlayerEnabled) {
                    // Destroy presentation only if they are evictable to each other.
                    if (key.requiresHardwareDrm() != requiresHardwareDrm) {
                        continue;
                    }
                }
                PlayerDLog.warnf("PresentationCache: Destroying prepared presentation (consumed=%s) for spec: %s and"
                                + " storagePath: %s, because cache is full (size=%s).",
                        presentation.mCachedPresentationIsConsumed,
                        bundleSpec,
                        presentation.mCachedStoragePath,
                        mCachedPresentations.size());

                destroyPresentationInternal(bundleSpec, false, key.mPlayerId);
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the spec, the path and the current size, then throws. It never returns normally.
     */
    private void throwPrepareFailedCacheFull(final @Nonnull VideoSpecification videoSpec,
                                             final @Nullable File downloadStoragePath)
            throws PrepareFailedException {
        PlayerDLog.warnf("PresentationCache: Failed to prepare video presentation for spec: %s and storagePath: %s," +
                        " cache full, cache size %s.", videoSpec,
                downloadStoragePath,
                mCachedPresentations.size());
        throw new PrepareFailedException(PrepareFailedException.Error.PRESENTATION_CACHE_FULL);
    }

    /**
     * Turns video caching back on, which pre-init switched off. The spec argument is not used.
     */
    @Override
    public void onPresentationPreparedOrErrored(@Nonnull VideoSpecification videoSpecification) {
        toggleCaching(true);
    }

    /**
     * Compares the absolute difference in nanoseconds, and the bound is inclusive: a gap exactly
     * equal to the threshold still matches.
     */
    private boolean startTimesMatchWithinThreshold(final @Nonnull TimeSpan cachedStartTime,
                                                   final @Nonnull TimeSpan requestStartTime) {
        return Math.abs(cachedStartTime.getTotalNanoSeconds() - requestStartTime.getTotalNanoSeconds()) <=
                mSpecStartTimeMatchThresholdNanos;
    }

    /**
     * Does nothing beyond a warning when no entry exists for the spec and player id. Otherwise it
     * terminates the presentation, then removes it and decrements its two counters. The flags on
     * the rebuilt key are part of key equality, so they match the flags that were counted when the
     * entry was put.
     */
    private void destroyPresentationInternal(final @Nonnull VideoSpecification videoSpec,
                                             final boolean isLaunchingNextEpisode,
                                             final @Nullable String playerId) {
        final PresentationBundle presentationBundle = getPresentationFromCache(videoSpec, playerId);
        if (presentationBundle == null) {
            PlayerDLog.warnf("PresentationCache: DestroyPresentation no-op, no cached presentation found for %s, " +
                            "playerId %s.",
                    videoSpec, playerId);
            return;
        }

        PlayerDLog.logf("PresentationCache: Destroying playback for spec: %s, storagePath: %s, playerId: %s",
                presentationBundle.mCachedSpec,
                presentationBundle.mCachedStoragePath,
                playerId);

        presentationBundle.mCachedPresentation.getPresentation().terminate(isLaunchingNextEpisode);

        final PresentationKey key = new PresentationKey(videoSpec, mShouldAppendPlayerIdToPresentationKey, playerId);
        mCachedPresentations.remove(key);

        if (key.isForMultiviewPresentation()) {
            mCachedMultiviewPresentations--;
        } else {
            mCachedStandardPresentations--;
        }

        if (key.requiresHardwareDrm()) {
            mCachedSecurePresentations--;
        } else {
            mCachedClearPresentations--;
        }
    }

    @Nullable
    private PresentationBundle getPresentationFromCache(@Nonnull final VideoSpecification videoSpecification,
                                                        @Nullable final String playerId) {
        // A new key is built for each lookup. When player ids are not part of keys, playerId has
        // no effect on which entry is found.
        return mCachedPresentations.get(new PresentationKey(videoSpecification, mShouldAppendPlayerIdToPresentationKey, playerId));
    }

    /**
     * Connectivity is checked only for specs without a URL. Specs with a URL skip the check
     * entirely.
     */
    private void checkPlayableState(final @Nonnull VideoSpecification videoSpec,
                                    final @Nullable File downloadStoragePath) throws PrepareFailedException {
        if (Strings.isNullOrEmpty(videoSpec.getUrl())) {
            checkAivTitleIdPlaybable(videoSpec, downloadStoragePath);
        }
    }

    /**
     * Returns the client UUID as a string, or null when the options carry no client id.
     */
    private String getClientIdFrom(final @Nonnull VideoOptions videoOptions) {
        final UUID clientUUID = videoOptions.getClientId();
        String clientId = null;

        if (clientUUID != null) {
            clientId = clientUUID.toString();
        }

        return clientId;
    }

    /**
     * Depending on the config flag, connectivity comes either from the manager's cached
     * data-connection state or from a synchronous network-info query. Before throwing, a QA
     * failure event is logged.
     */
    private void checkAivTitleIdPlaybable(final @Nonnull VideoSpecification videoSpec, final @Nullable File
            downloadStoragePath) throws PrepareFailedException {
        if (downloadStoragePath == null) {
            // We only care when we would otherwise fail due to lack of a data connection - if a
            // download is available, it doesn't matter what the network status is
            final boolean hasConnection = mShouldUseCachedNetworkInfo
                    ? mNetworkConnectionManager.hasDataConnection()
                    : mNetworkConnectionManager.getNetworkInfoSync().hasFullNetworkAccess();
            if (!hasConnection) {
                PlayerDLog.warnf("PresentationCache: Ignoring the call to prepare playback for: %s because there" +
                        " is no connection available.", videoSpec);
                QALog.newQALog(PlaybackQAEvent.UNEXPECTED_PLAYBACK_FAILURE)
                        .addMetric(PlaybackQAMetric.ERROR_CODE, "No data connection")
                        .send();
                throw new PrepareFailedException(
                        PrepareFailedException.Error.PLAYBACK_UNAVAILABLE_NO_DATA_CONNECTION);
            }
        }
    }

    @Override
    public int getMaxCacheSize(final boolean forMultiview, final @Nullable String playerId) {
        // Returns one per-kind limit, not mMaxCacheSize. In multi-player mode the standard value
        // is the one raised to the secure-plus-clear sum, unless the config override replaced it.
        initialize(playerId);
        return forMultiview ? mMaxMultiviewPresentations : mMaxStandardPresentations;
    }

    /**
     * Used as the key of mCachedPresentations. Two requests share an entry only when every listed
     * field matches, and the player id is compared only when the append flag is set.
     */
    private static class PresentationKey {
        private final ContentType mContentType;
        private final String mHeuristicProfile;
        private final String mMimeType;
        private final MediaQuality mMediaQuality;
        private final String mTitleId;
        private final AudioFormat mAudioFormat;
        private final ImmutableList<String> mAudioTrackIds;
        private final boolean mIsEmbedded;
        private final boolean mIsMultiViewSupported;
        private final boolean mIsRapidRecap;
        private final boolean mDisableHDR;
        private final boolean mIsAutoplay;
        /**
         * Derived from the content type and the playback experiences. It selects the secure or
         * clear counter and, in multi-player mode, which entries may be evicted for this key.
         */
        private final boolean mRequiresHardwareDrm;
        private final boolean mShouldAppendPlayerId;
        private final String mPlayerId;

        // The PresentationKey combines the fields of a VideoSpecification that decide whether an existing
        // VideoPresentation can be reused.
        public PresentationKey(final @Nonnull VideoSpecification videoSpecification,
                               final boolean shouldAppendPlayerId,
                               final @Nullable String playerId) {
            Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            mTitleId = videoSpecification.getTitleId();
            mMimeType = videoSpecification.getMimeType();
            mMediaQuality = videoSpecification.getMediaQuality();
            mContentType = videoSpecification.getContentType();
            mAudioFormat = videoSpecification.getAudioFormat();
            mAudioTrackIds = videoSpecification.getAudioTrackIds();
            mIsEmbedded = videoSpecification.isEmbedded();
            mIsMultiViewSupported = videoSpecification.getMultiviewType() ==
                    MultiviewType.CLIENT_SIDE_MULTIVIEW;
            mIsRapidRecap = videoSpecification.isRapidRecapRequest();
            mHeuristicProfile = videoSpecification.getHeuristicProfile();
            mDisableHDR = videoSpecification.shouldDisableHDR();
            mIsAutoplay = videoSpecification.isAutoPlayRequest();
            mRequiresHardwareDrm = MultiPlayerUtils.INSTANCE.requiresHardwareDrm(
                    videoSpecification.getContentType(), videoSpecification.getPlaybackExperiences());
            mShouldAppendPlayerId = shouldAppendPlayerId;
            mPlayerId = playerId;
        }

        public boolean isForMultiviewPresentation() {
            return mIsMultiViewSupported;
        }

        public boolean requiresHardwareDrm() {
            return mRequiresHardwareDrm;
        }

        @Override
        public int hashCode() {
            // Audio track ids are left out of the hash. The player id is hashed only when the
            // append flag is set, which matches the condition used in equals.
            return Objects.hashCode(mTitleId, mMimeType, mMediaQuality, mContentType, mAudioFormat,
                    mIsEmbedded, mIsMultiViewSupported, mIsRapidRecap, mHeuristicProfile, mDisableHDR,
                    mIsAutoplay, mRequiresHardwareDrm, mShouldAppendPlayerId ? mPlayerId : null);
        }

        @Override
        public boolean equals(final Object object) {
            // self check
            if (object == this) {
                return true;
            }
            // null type check
            if (!(object instanceof PresentationKey)) {
                return false;
            }

            final PresentationKey otherPresentationKey = (PresentationKey) object;

            return Objects.equal(mTitleId, otherPresentationKey.mTitleId)
                    && Objects.equal(mMimeType, otherPresentationKey.mMimeType)
                    && Objects.equal(mMediaQuality, otherPresentationKey.mMediaQuality)
                    && Objects.equal(mContentType, otherPresentationKey.mContentType)
                    && Objects.equal(mAudioFormat, otherPresentationKey.mAudioFormat)
                    && mAudioTrackIds.containsAll(otherPresentationKey.mAudioTrackIds)
                    && Objects.equal(mIsEmbedded, otherPresentationKey.mIsEmbedded)
                    && Objects.equal(mIsMultiViewSupported, otherPresentationKey.mIsMultiViewSupported)
                    && Objects.equal(mIsRapidRecap, otherPresentationKey.mIsRapidRecap)
                    && Objects.equal(mHeuristicProfile, otherPresentationKey.mHeuristicProfile)
                    && Objects.equal(mDisableHDR, otherPresentationKey.mDisableHDR)
                    && Objects.equal(mIsAutoplay, otherPresentationKey.mIsAutoplay)
                    && Objects.equal(mRequiresHardwareDrm, otherPresentationKey.mRequiresHardwareDrm)
                    && (!mShouldAppendPlayerId || Objects.equal(mPlayerId, otherPresentationKey.mPlayerId));
        }

        @Override
        public String toString() {
            // Prints "not used" for the player id when the append flag is off, so logged keys show
            // whether the id took part in matching.
            return MoreObjects.toStringHelper(getClass())
                    .add("titleId", mTitleId)
                    .add("mimeType", mMimeType)
                    .add("mediaQuality", mMediaQuality)
                    .add("contentType", mContentType)
                    .add("audio", mAudioFormat)
                    .add("audioTrackIds", mAudioTrackIds)
                    .add("isEmbedded", mIsEmbedded)
                    .add("isMultiViewSupported", mIsMultiViewSupported)
                    .add("isRapidRecap", mIsRapidRecap)
                    .add("heuristicProfile", mHeuristicProfile)
                    .add("disableHDR", mDisableHDR)
                    .add("isAutoplay", mIsAutoplay)
                    .add("requiresHardwareDrm", mRequiresHardwareDrm)
                    .add("playerId", mShouldAppendPlayerId ? mPlayerId : "not used")
                    .toString();
        }
    }

    /**
     * Asks the memoized factory for a new presentation inside a DEBUG trace. The listener is
     * attached only when one is given, and the heartbeat only when the presentation has one. In
     * debug configurations the seek QA hook is also prepared. The result is then wrapped with the
     * cache, the pre-init flag and the reporter.
     */
    @Nonnull
    private CachedVideoPresentation createCachedPresentation(@Nonnull final VideoSpecification videoSpec,
                                                             @Nullable final File downloadStoragePath,
                                                             @Nonnull final VideoOptions videoOptions,
                                                             @Nullable final PresentationCache cache,
                                                             @Nullable final VideoPresentationEventListener
                                                                     presentationEventListener,
                                                             final boolean isPreInit,
                                                             @Nullable CacheMetricsReporter cacheMetricsReporter) {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG,
                TRACE_TAG + ":newVideoPresentation");
        VideoPresentation videoPresentation = mVideoPresentationFactorySupplier.get().newVideoPresentation(
                videoSpec, downloadStoragePath, videoOptions);
        Profiler.endTrace(traceKey);

        if (presentationEventListener != null) {
            videoPresentation.setListener(presentationEventListener);
        }

        final PlaybackHeartbeatV2 playbackHeartbeatV2 = videoPresentation.getPlaybackHeartbeatV2();
        if (playbackHeartbeatV2 != null) {
            playbackHeartbeatV2.attachToPlayer(videoPresentation.getPlayer());
        }

        if (Framework.isDebugConfigurationEnabled()) {
            QASeekFeature.INSTANCE.prepare(videoPresentation.getPlayer());
        }

        return CachedVideoPresentation.from(videoPresentation, cache, isPreInit, cacheMetricsReporter);
    }

    /**
     * Captures MediaSystem when it is constructed and asks it for the factory on every get. The
     * memoizing wrapper in the default constructor means get runs only once.
     */
    private static class VideoPresentationFactorySupplier implements Supplier<VideoPresentationFactory> {
        private final MediaSystem mMediaSystem;

        public VideoPresentationFactorySupplier() {
            mMediaSystem = MediaSystem.getInstance();
        }

        @Override
        public VideoPresentationFactory get() {
            return mMediaSystem.getVideoPresentationFactory();
        }
    }

    /**
     * Class initialization of this holder creates the single instance on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        public static final LimitedInstancePresentationCache INSTANCE =
                new LimitedInstancePresentationCache();
    }
}
