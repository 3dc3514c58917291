package com.amazon.avod.media.framework.storage;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;

/**
 * Manages a cache for read/write locks for media files.
 * 
 */
public class FileLockManager {

    /**
     * At most 50 paths keep a lock. A lock only coordinates callers who got it from the same
     * cached entry. After eviction, the next request gets a fresh lock.
     */
    private static final int MAX_CAPACITY = 50;
    
    private LoadingCache<String, ReadWriteLock> mLockCache;

    /** Constructor. */
    public FileLockManager() {
        mLockCache =
                CacheBuilder.newBuilder().maximumSize(MAX_CAPACITY).build(new CacheLoader<String, ReadWriteLock>() {
                    @Override
                    public ReadWriteLock load(final String key) {
                        // One lock pair per path. It allows many readers or one writer, and is
                        // reentrant for the holding thread.
                        return new ReentrantReadWriteLock();
                    }
                });
    }

    /** Gets the read lock of the file at the given path. */
    public Lock getReadLock(@Nonnull final String filePath) {
        // Runs pending eviction maintenance before the lookup, so the size bound is applied
        // promptly.
        mLockCache.cleanUp();
        return mLockCache.getUnchecked(filePath).readLock();
    }
    
    /** Gets the write lock of the file at the given path. */
    public Lock getWriteLock(@Nonnull final String filePath) {
        mLockCache.cleanUp();
        return mLockCache.getUnchecked(filePath).writeLock();
    }
}
