package com.amazon.avod.media.contentcache.internal;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * LiveCache represents a small pool of cached sessions for live Titles which can be handed out to start playback.
 * This class is responsible for ensuring only a fixed number of cached sessions can exist in the pool at any one time
 * with older sessions being terminated. It also handles the 'timeToLive' behavior when configured, which
 * evicts cached sessions after a fixed time when they aren't used.
 * 
 * LiveCache will not be able to store Titles if:
 * 		• The same Title is currently prepared/playing
 * 		• The same Title is already cached (playback request with the same VideoSpecification)
 */
@Singleton
public class LiveCache {
    /**
     * The nested holder class is only initialized on the first getInstance() call, and JVM class
     * initialization makes that one-time creation thread-safe without locking.
     */
    private static final class SingletonHolder {
        private static final LiveCache INSTANCE = new LiveCache();
    }

    @Nonnull
    public static LiveCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final CacheConfig mCacheConfig;
    /**
     * The key for a given title which is currently being prepared or being played back
     * This must be accessed atomically with mCachedSessions
     */
    private LiveCacheKey mPreparedKey = null;
    /**
     * The ContentSession objects must be stored in insertion order so that we can terminate the oldest session when new sessions are cached
     * and avoid unbounded growth.
     * Only Sessions can be cached that are not currently prepared or being played back (see mPreparedKey)
     * This must be accessed atomically with mPreparedKey
     */
    private final LinkedHashMap<LiveCacheKey, ContentSession> mCachedSessions;
    /**
     * True when timeToLive caching is enabled
     */
    private final boolean mIsTimeToLiveEvictionEnabled;
    /**
     * Duration after which cached ContentSessions will be evicted when mIsTimeToLiveEvictionEnabled is true
     */
    private final TimeSpan mTimeToLive;
    private final ScheduledExecutorService mExecutor;
    /**
     * ScheduledFuture associated to timeToLive evictions.
     * Must be accessed atomically with mExecutor and mCachedSessions
     */
    private final Map<LiveCacheKey, ScheduledFuture> mPendingEvictionTasks;
    /**
     * Single synchronization mutex used to keep the LiveCache state consistent
     */
    private final Object mMutex;

    /**
     * Package-private so a caller can supply its own config and executor; getInstance() uses the
     * private constructor instead. The time-to-live flag and duration are read once here, so later
     * config changes have no effect on this instance.
     */
    LiveCache(@Nonnull final CacheConfig cacheConfig, @Nonnull final ScheduledExecutorService executor) {
        mCacheConfig = Preconditions.checkNotNull(cacheConfig, "cacheConfig");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mPendingEvictionTasks = new HashMap<>();

        mIsTimeToLiveEvictionEnabled = mCacheConfig.isTimeToLiveEvictionEnabled();
        mTimeToLive = mCacheConfig.getLiveSessionTimeToLive();
        mCachedSessions = new LinkedHashMap<>();
        mMutex = new Object();
    }

    private LiveCache() {
        // A single-thread executor runs eviction tasks one at a time; each still takes mMutex, so
        // it cannot run alongside a cache operation.
        this(CacheConfig.INSTANCE, ScheduledExecutorBuilder.newBuilderFor(LiveCache.class)
                .withProfilerTraceLevel(Profiler.TraceLevel.VERBOSE)
                .withFixedThreadPoolSize(1)
                .build());
    }

    /**
     * Generates a log message containing the current LiveCache size with an action and LiveCacheKey
     * @param action The name of the current session caching action which has been taken
     * @param key The cache key associated to the action
     */
    private void logLiveCacheOperation(@Nonnull final String action, @Nullable final LiveCacheKey key) {
        // Reads mCachedSessions without locking; every caller in this class already holds mMutex.
        PlayerDLog.logf("LiveCache: %s CacheKey: %s CacheSize: %s", action, key, mCachedSessions.size());
    }

    /**
     * Informs the LiveCache that a new live ContentSession is now being prepared for playback
     * The currently prepared/playing live Title cannot be cached while playback is in progress
     *
     * NOTE: Callers must call notifyPlaybackTerminated() when playback is complete
     * @param videoSpecification The VideoSpecification associated to prepared/playing Title
     */
    public void notifyPlaybackPrepared(@Nonnull final VideoSpecification videoSpecification) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            final LiveCacheKey preparedKey = new LiveCacheKey(videoSpecification);
            logLiveCacheOperation("notifyPlaybackPrepared", preparedKey);
            // Only one title can be prepared at a time; a second call replaces the first key
            // rather than adding to it.
            mPreparedKey = preparedKey;
        }
    }

    /**
     * Informs the LiveCache that the currently prepared/playing live ContentSession is now terminated
     * Notifies the LiveCache that any live Title is now eligible for caching
     */
    public void notifyPlaybackTerminated() {
        synchronized (mMutex) {
            logLiveCacheOperation("notifyPlaybackTerminated", mPreparedKey);
            mPreparedKey = null;
        }
    }

    /**
     * Add an inactive live ContentSession to the LiveCache. An inactive ContentSession is one which is not being prepared, is not playing and
     * can be safely cached
     * 
     * The LiveCache will reject the live ContentSession if it's already being prepared/playing or if the same Title exists in the LiveCache
     *
     * @param videoSpecification The VideoSpecification associated to the live Title
     * @param newSession The live ContentSession
     * @return true if the new session was cached, false if it was not for any reason
     */
    public boolean addToCache(@Nonnull final VideoSpecification videoSpecification, @Nonnull final ContentSession newSession) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            Preconditions.checkNotNull(newSession, "newSession");

            final LiveCacheKey cacheKey = new LiveCacheKey(videoSpecification);
            // Key matching uses LiveCacheKey.equals, which compares audio tracks by containment,
            // so keys built from different track lists can still match here and in the map lookups
            // below.
            if (cacheKey.equals(mPreparedKey)) {
                // Reject the session as it's already being prepared/played
                logLiveCacheOperation("addToCache rejecting new session as it's already prepared/playing", cacheKey);
                return false;
            }

            // Stored values are never null because newSession is checked above, so a null result
            // here means no matching key.
            if (mCachedSessions.get(cacheKey) != null) {
                // Reject the session as an entry for that Title already exists in the LiveCache
                logLiveCacheOperation("addToCache rejecting new session as a cached session already exists", cacheKey);
                return false;
            }

            // LinkedHashMap keeps insertion order and an existing key is never re-put, so the
            // first entry is always the oldest. With a limit of 2 and A, B cached, adding C ends A
            // and leaves B, C.
            if (mCachedSessions.size() >= mCacheConfig.getMaxCachedLiveContentSessionCount()) {
                // Terminate the oldest session if cache is full
                final Map.Entry<LiveCacheKey, ContentSession> iterator = mCachedSessions.entrySet().iterator().next();
                if (iterator != null) {
                    logLiveCacheOperation("addToCache max size reached terminating oldest cached session", iterator.getKey());
                    iterator.getValue().end(false);
                    mCachedSessions.remove(iterator.getKey());

                    // Without this, the old timer would still fire for this key and could evict a
                    // session cached under the same key later.
                    cancelPendingEvictionTask(iterator.getKey());
                }
            }

            mCachedSessions.put(cacheKey, newSession);
            logLiveCacheOperation("addToCache success", cacheKey);

            // Add a scheduled timeToLive evictionTask
            if (mIsTimeToLiveEvictionEnabled) {
                // Scheduled while mMutex is held, so even a zero delay cannot evict before this
                // method returns and the future is stored.
                final ScheduledFuture<?> evictionTask = mExecutor.schedule(new EvictionTask(cacheKey), mTimeToLive.getTotalSeconds(), TimeUnit.SECONDS);
                mPendingEvictionTasks.put(cacheKey, evictionTask);
            }
            return true;
        }
    }

    /**
     * Pop a cached live ContentSession from the LiveCache and return it to the caller
     *
     * NOTE: Callers should use notifyPlaybackPrepared() and notifyPlaybackTerminated() to track the playback of the popped session
     *
     * The scheduled eviction task for the popped ContentSession is cancelled
     */
    @Nullable
    public ContentSession popFromCache(@Nonnull final VideoSpecification videoSpecification) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            final LiveCacheKey cacheKey = new LiveCacheKey(videoSpecification);
            logLiveCacheOperation("popFromCache requested", cacheKey);
            final ContentSession poppedSession = mCachedSessions.get(cacheKey);
            if (poppedSession != null) {
                logLiveCacheOperation("popFromCache success", cacheKey);
                mCachedSessions.remove(cacheKey);
            }

            // Runs even when nothing was popped; removing a missing key from the map is a no-op.
            cancelPendingEvictionTask(cacheKey);
            return poppedSession;
        }
    }

    /**
     * Cancel and remove a pending eviction task associated to the specified LiveCacheKey
     * The caller must hold mMutex
     */
    private void cancelPendingEvictionTask(@Nonnull final LiveCacheKey cacheKey) {
        Preconditions.checkNotNull(cacheKey, "cacheKey");
        // Throws IllegalStateException if called without mMutex, because both maps must change
        // together.
        Preconditions.checkState(Thread.holdsLock(mMutex));

        if (mIsTimeToLiveEvictionEnabled) {
            final ScheduledFuture<?> scheduledTask = mPendingEvictionTasks.remove(cacheKey);
            if (scheduledTask != null) {
                // Cancelling stops a task that has not started. A task that has already started
                // blocks on mMutex, which the caller holds, and runs after it is released.
                scheduledTask.cancel(true);
            }
        }
    }

    /**
     * Returns true if the specified Title is currently cached in the LiveCache as an inactive ContentSession
     * This will also return true when this Title is currently prepared/playing
     */
    public boolean isTitleCachedOrPrepared(@Nonnull final VideoSpecification videoSpecification) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(videoSpecification, "videoSpecification");

            final LiveCacheKey cacheKey = new LiveCacheKey(videoSpecification);
            final boolean titleCached = mCachedSessions.containsKey(cacheKey);
            final boolean titlePrepared = cacheKey.equals(mPreparedKey);
            // Both flags are logged separately because the return value merges them.
            logLiveCacheOperation(String.format(Locale.US, "isTitleCachedOrPrepared cached:%s, prepared:%s", titleCached, titlePrepared), cacheKey);

            return titleCached || titlePrepared;
        }
    }

    /**
     * @return The current size of the LiveCache
     */
    public int getCurrentCacheSize() {
        synchronized (mMutex) {
            return mCachedSessions.size();
        }
    }

    /**
     * Terminates and clears all currently cached ContentSessions
     * @param unlockPreparedTitle When true the prepared/playing live Title is cleared as well
     */
    public void clearCache(final boolean unlockPreparedTitle) {
        synchronized (mMutex) {
            PlayerDLog.logf("LiveCache: clearCache unlock: %s", unlockPreparedTitle);

            for (Map.Entry<LiveCacheKey, ContentSession> entry : mCachedSessions.entrySet()) {
                logLiveCacheOperation("clearCache ending session", entry.getKey());
                entry.getValue().end(true);
            }

            // If this is false, the prepared title stays blocked from caching until
            // notifyPlaybackTerminated() is called.
            if (unlockPreparedTitle) {
                logLiveCacheOperation("clearCache unlocking prepared title", mPreparedKey);
                mPreparedKey = null;
            }

            // Sessions are ended above before the map is cleared, so none is dropped without end()
            // being called.
            mCachedSessions.clear();

            // Any eviction task that has already started finds the map empty once it gets mMutex,
            // so it ends nothing.
            if (mIsTimeToLiveEvictionEnabled) {
                for (ScheduledFuture eviction : mPendingEvictionTasks.values()) {
                    eviction.cancel(true);
                }

                mPendingEvictionTasks.clear();
            }
        }
    }

    /**
     * Class representing a unique cached ContentSession. The LiveCacheKey can be used to match future playback requests.
     */
    private static class LiveCacheKey {
        /**
         * The key holds the list taken from the VideoSpecification, and equals() relies on it
         * being non-null.
         */
        private final ImmutableList<String> mAudioTrackIds;
        private final String mTitleId;
        private final MediaQuality mMediaQuality;
        private final AudioFormat mAudioFormat;
        private final boolean mDisableHDR;
        private final boolean mForceAVC;
        private final String mRendererSchemeType;

        /**
         * Constructs a new LiveCacheKey from a given VideoSpecification
         */
        public LiveCacheKey(@Nonnull final VideoSpecification videoSpecification) {
            Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            mTitleId = videoSpecification.getTitleId();
            mMediaQuality = videoSpecification.getMediaQuality();
            mAudioFormat = videoSpecification.getAudioFormat();
            mAudioTrackIds = videoSpecification.getAudioTrackIds();
            mDisableHDR = videoSpecification.shouldDisableHDR();
            mForceAVC = videoSpecification.shouldForceAVC();
            mRendererSchemeType = videoSpecification.getRendererSchemeTypeString();
        }

        @Override
        public int hashCode() {
            // Audio track ids are not part of the hash; equals() only requires this key's tracks to contain the other's
            return Objects.hashCode(
                    mTitleId,
                    mMediaQuality,
                    mAudioFormat,
                    mDisableHDR,
                    mForceAVC,
                    mRendererSchemeType);
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LiveCacheKey)) {
                return false;
            }

            final LiveCacheKey other = (LiveCacheKey) obj;

            // Audio tracks are compared by containment, not equality: a key with tracks [en, fr]
            // equals one with [en], but the reverse is false. Every other field must match
            // exactly.
            return Objects.equal(mTitleId, other.mTitleId)
                    && Objects.equal(mMediaQuality, other.mMediaQuality)
                    && Objects.equal(mAudioFormat, other.mAudioFormat)
                    && mAudioTrackIds.containsAll(other.mAudioTrackIds)
                    && Objects.equal(mDisableHDR, other.mDisableHDR)
                    && Objects.equal(mForceAVC, other.mForceAVC)
                    && Objects.equal(mRendererSchemeType, other.mRendererSchemeType);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass())
                    .add("titleId", mTitleId)
                    .add("mediaQuality", mMediaQuality)
                    .add("audio", mAudioFormat)
                    .add("audioTrackIds", mAudioTrackIds)
                    .add("disableHDR", mDisableHDR)
                    .add("forceAVC", mForceAVC)
                    .add("rendererSchemeType", mRendererSchemeType)
                    .toString();
        }
    }

    /**
     * Internal class submitted as a scheduled runnable to evict timeToLive ContentSessions
     */
    private final class EvictionTask implements Runnable {
        private final LiveCacheKey mCacheKey;

        /**
         * Constructs a new EvictionTask
         * @param cacheKey The LiveCacheKey associated to this task.
         */
        private EvictionTask(@Nonnull final LiveCacheKey cacheKey) {
            mCacheKey = Preconditions.checkNotNull(cacheKey, "cacheKey");
        }

        @Override
        public void run() {
            synchronized (mMutex) {
                logLiveCacheOperation("timeToLive expired executing eviction task", mCacheKey);
                // The session may already be gone because popFromCache or clearCache ran first; in
                // that case only the future entry is dropped.
                final ContentSession cachedSession = mCachedSessions.get(mCacheKey);

                if (cachedSession != null) {
                    mCachedSessions.remove(mCacheKey);
                    logLiveCacheOperation("popFromCache success", mCacheKey);
                }
                if (cachedSession != null) {
                    // Ends the session with the same flag as size-based eviction in addToCache.
                    cachedSession.end(false);
                }

                // Drops this task's own future so finished tasks do not pile up in
                // mPendingEvictionTasks.
                mPendingEvictionTasks.remove(mCacheKey);
            }
        }
    }
}
