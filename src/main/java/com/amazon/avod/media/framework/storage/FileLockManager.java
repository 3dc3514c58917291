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
     * A path's lock pair stays cached while any caller still has its read or write lock, so a
     * held or awaited lock is never replaced. Once none does, the entry may be collected and the
     * next request gets a fresh lock.
     */
    private LoadingCache<String, ReadWriteLock> mLockCache;

    /** Constructor. */
    public FileLockManager() {
        mLockCache =
                CacheBuilder.newBuilder().weakValues().build(new CacheLoader<String, ReadWriteLock>() {
                    @Override
                    public ReadWriteLock load(final String key) {
                        // One lock pair per path. It allows many readers or one writer, and is
                        // reentrant for the holding thread.
                        return new PinnedReadWriteLock();
                    }
                });
    }

    /** Gets the read lock of the file at the given path. */
    public Lock getReadLock(@Nonnull final String filePath) {
        // Runs pending maintenance before the lookup, so entries whose lock was collected are
        // removed promptly.
        mLockCache.cleanUp();
        return mLockCache.getUnchecked(filePath).readLock();
    }
    
    /** Gets the write lock of the file at the given path. */
    public Lock getWriteLock(@Nonnull final String filePath) {
        mLockCache.cleanUp();
        return mLockCache.getUnchecked(filePath).writeLock();
    }

    /**
     * A lock pair whose read and write locks refer back to it, so the weakly cached pair stays
     * while any caller holds one of its locks.
     */
    private static final class PinnedReadWriteLock extends ReentrantReadWriteLock {
        private final ReadLock mReadLock = new ReadLock(this) {
            private final ReentrantReadWriteLock mOwner = PinnedReadWriteLock.this;
        };
        private final WriteLock mWriteLock = new WriteLock(this) {
            private final ReentrantReadWriteLock mOwner = PinnedReadWriteLock.this;
        };

        @Override
        public ReadLock readLock() {
            return mReadLock;
        }

        @Override
        public WriteLock writeLock() {
            return mWriteLock;
        }
    }
}
