package com.amazon.avod.content.smoothstream.storage.disklrucache;

import com.amazon.avod.content.smoothstream.storage.CardCacheOperation;
import com.amazon.avod.content.smoothstream.storage.CardCacheStatistics;

import javax.annotation.Nonnull;

/**
 * A notifier for events occurring in the disk cache.
 * <p>
 * Allows the cache to be reactive to host storage.
 *
 */
public interface DiskLruCacheListener {
    /**
     * Notify of an entry being evicted from the cache.
     * @param key name
     * @param cache for property
     * @param cardCacheOperation that precipitated the eviction
     */
    void onDelete(@Nonnull String key, @Nonnull final DiskLruCache cache,
            @Nonnull CardCacheOperation cardCacheOperation);

    /**
     * Indicates whether a key is currently in active use
     * <p>
     * An entry can be evicted, even if it is in active use.
     * This may happen in order to free up enough space for a
     * batch os simple creations even though some of the files
     * may be in current use.
     *
     * @param key name
     * @return true in the key is in active use
     */
    boolean isKeyInUse(@Nonnull String key);

    /**
     * @return a snapshot of the cache statistics
     */
    @Nonnull
    CardCacheStatistics getStatistics();
}
