/*
 * Wraps a single DiskLruCache in the app cache directory and acts as its listener. load and store
 * tie each key they hit or write to the calling session through the key tracker. The disk cache
 * can ask isKeyInUse and report deletions through onDelete, which drops the key from the tracker
 * and logs the operation. onSessionBegin and onSessionEnd bracket a session, and each end flushes
 * the collected per-operation statistics to metrics and clears them.
 */
package com.amazon.avod.content.smoothstream.storage;

import android.content.Context;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.qahook.QACardCacheDataLogger;
import com.amazon.avod.content.smoothstream.storage.disklrucache.DiskLruCache;
import com.amazon.avod.content.smoothstream.storage.disklrucache.DiskLruCacheListener;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Process wide disk cache of auxiliary card fragments (the cacheable periods a manifest marks
 * with caching properties), shared by the playback sessions that show the same cards. Fragments
 * a session uses are tracked so that eviction passes them over while others can go.
 */
public class CardCache implements DiskLruCacheListener {
    private static final String CARD_CACHE_DIRECTORY = "cardcache";
    /**
     * The fixed size cap handed to DiskLruCache.open.
     */
    private static final long MAX_CACHE_SIZE_IN_BYTES = DataUnit.MEGABYTES.toBytes(100L);

    /**
     * Guards creation only; the fast path in getInstance reads the volatile sInstance without
     * taking it.
     */
    private static final Object INSTANCE_MUTEX = new Object();
    @Nullable
    private static volatile CardCache sInstance;

    private final DiskLruCache mDiskLruCache;
    private final CardCacheKeyTracker mKeyTracker;
    private final CardCacheStatistics mStatistics = new CardCacheStatistics();
    private final CardCachePmetMetricsReporter mMetricsReporter = new CardCachePmetMetricsReporter();

    /**
     * Opening the disk cache is timed and reported. An IOException from it propagates to
     * getInstance, which logs it and returns null.
     */
    private CardCache(@Nonnull final File directory, final long maxSizeInBytes) throws IOException {
        mKeyTracker = new CardCacheKeyTracker(true);
        final Stopwatch timer = Stopwatch.createStarted();
        mDiskLruCache = DiskLruCache.open(directory, maxSizeInBytes, this);
        mMetricsReporter.reportCacheOpenTimeMs(timer.elapsed(TimeUnit.MILLISECONDS));
        QACardCacheDataLogger.INSTANCE.onCardCacheOpen();
    }

    /**
     * @return the card cache, created in the application's cache directory on first use; null
     *         while the media system is not initialized or when the cache directory can't be made
     *         (callers then play from their base store).
     */
    @Nullable
    public static CardCache getInstance() {
        // Double-checked locking: once the cache exists, this unsynchronized read of the volatile
        // field answers every call without taking INSTANCE_MUTEX.
        CardCache instance = sInstance;
        if (instance != null) {
            return instance;
        }
        synchronized (INSTANCE_MUTEX) {
            // Re-checked under the lock, so two threads racing past the fast path create only one
            // cache.
            if (sInstance != null) {
                return sInstance;
            }
            final MediaSystem mediaSystem = MediaSystem.getInstance();
            if (!mediaSystem.isInitialized()) {
                // Nothing is cached on this path, so a call after the media system initializes
                // tries again.
                return null;
            }
            try {
                final Context context = mediaSystem.getMediaSystemSharedContext().getAppContext();
                sInstance = new CardCache(new File(context.getCacheDir(), CARD_CACHE_DIRECTORY), MAX_CACHE_SIZE_IN_BYTES);
            } catch (final IOException | RuntimeException e) {
                PlayerDLog.exceptionf(e, "Unable to open the card cache");
                // sInstance stays null, so every later call retries opening the cache.
                return null;
            }
            return sInstance;
        }
    }

    public boolean contains(@Nonnull final String key) {
        return mDiskLruCache.containsKey(key);
    }

    /**
     * @return the size of the cached fragment in bytes, -1 if it is not cached
     */
    public long getSize(@Nonnull final String key) {
        return mDiskLruCache.getEntrySize(key);
    }

    @Nullable
    public ByteBuffer load(@Nonnull final ContentSessionContext sessionContext, @Nonnull final String key) {
        // Only a hit ties the key to the session; a miss registers nothing.
        final ByteBuffer data = mDiskLruCache.get(key);
        if (data != null) {
            mKeyTracker.addKeyForSession(sessionContext, key);
            QACardCacheDataLogger.INSTANCE.onCardCacheOperation(CardCacheOperation.LOAD, key);
        }
        return data;
    }

    public void store(@Nonnull final ContentSessionContext sessionContext, @Nonnull final String key,
            @Nonnull final ByteBuffer data) {
        try {
            // The key is tracked only after put succeeds. An IOException is logged and swallowed,
            // so the caller goes on with the fragment neither cached nor tracked.
            mDiskLruCache.put(key, data);
            mKeyTracker.addKeyForSession(sessionContext, key);
            QACardCacheDataLogger.INSTANCE.onCardCacheOperation(CardCacheOperation.STORE, key);
        } catch (final IOException e) {
            PlayerDLog.warnf("Unable to store %s in the card cache: %s", key, e.getMessage());
        }
    }

    /**
     * Evicts an entry whose data turned out to be bad.
     */
    public void evictErrored(@Nonnull final String key) {
        mDiskLruCache.remove(key, CardCacheOperation.EVICT_ERR);
    }

    public void onSessionBegin(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content) {
        mKeyTracker.onSessionBegin(sessionType, content);
    }

    /**
     * Ends the session's use of its fragments and reports the cache's statistics.
     */
    public void onSessionEnd(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content) {
        // The tracker is updated before reporting. reportStatistics then resets the counters, so
        // each report covers the operations since the previous session end, across all sessions.
        mKeyTracker.onSessionEnd(sessionType, content);
        reportStatistics();
    }

    /**
     * Removes every cached fragment.
     */
    public void deleteCache() {
        final Stopwatch timer = Stopwatch.createStarted();
        mDiskLruCache.clear();
        mMetricsReporter.reportCacheFlushTimeMs(timer.elapsed(TimeUnit.MILLISECONDS));
        QACardCacheDataLogger.INSTANCE.onCardCacheFlush();
    }

    /**
     * @return the disk caches behind this card cache (for QA inspection)
     */
    @Nonnull
    public Collection<DiskLruCache> getDiskLruCacheInternal() {
        return ImmutableList.of(mDiskLruCache);
    }

    @Override
    public void onDelete(@Nonnull final String key, @Nonnull final DiskLruCache cache,
            @Nonnull final CardCacheOperation cardCacheOperation) {
        Preconditions.checkNotNull(cardCacheOperation, "cardCacheOperation");
        // Keeps the tracker in step with the disk, so a deleted key no longer counts as in use.
        mKeyTracker.removeKey(key);
        QACardCacheDataLogger.INSTANCE.onCardCacheOperation(cardCacheOperation, key);
    }

    @Override
    public boolean isKeyInUse(@Nonnull final String key) {
        // True only for keys the tracker holds; load and store add them and onDelete removes them.
        return mKeyTracker.isKeyTracked(key);
    }

    @Nonnull
    @Override
    public CardCacheStatistics getStatistics() {
        // The same instance is returned on every call; reportStatistics reads it and then resets
        // it.
        return mStatistics;
    }

    private void reportStatistics() {
        // Operations with no recorded count are skipped, so a quiet session sends no zero-valued
        // operation metrics.
        for (final CardCacheOperation operation : CardCacheOperation.values()) {
            final CardCacheStatistics.OperationStat stat = mStatistics.getOperationStat(operation);
            if (stat != null && stat.getOperationCount() > 0) {
                mMetricsReporter.reportCacheOperationMetrics(stat.getOperationCount(), stat.getOperationTimeInMs(), operation);
            }
        }
        // Sent on every report, even when it is zero.
        mMetricsReporter.reportTotalFragmentsEvictedWithReuse(mStatistics.getTotalFragmentsEvictedWithReuse());
        mStatistics.resetCardCacheStatistics();
    }
}
