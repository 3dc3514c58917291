package com.amazon.avod.media.framework.uriproxy;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Utility class used to maintain the state of the cached {@link URI} in a {@link UriProxy}.
 */
class UriCacheMap {

    /**
     * Used for synchronization on operations on the {@link UriCacheMap#mCacheMap}.
     */
    private final Object mLock;

    /**
     * The total size in bytes for all items currently managed in this {@link UriCacheMap}.
     */
    private long mTotalSizeInBytes;

    /**
     * Storage for all {@link URI} and their corresponding size in bytes.
     */
    private final LinkedHashMap<URI, Long> mCacheMap;

    public UriCacheMap() {
        mLock = new Object();
        mTotalSizeInBytes = 0;
        mCacheMap = new LinkedHashMap<URI, Long>();
    }

    /**
     * @return total size of what is currently tracked internally in this {@link UriCacheMap}.
     */
    public long getTotalSizeInBytes() {
        return mTotalSizeInBytes;
    }

    /**
     * @return the number of {@link URI} tracked in the cache.
     */
    public int size() {
        return mCacheMap.size();
    }

    /**
     * @return All keys that are being tracked of URI's that are currently being cached.
     */
    public Set<URI> keys() {
        return mCacheMap.keySet();
    }

    /**
     * @param uri {@link URI} to look for.
     * @return true if this item already exists inside of the cache, false otherwise.
     */
    public boolean contains(final URI uri) {
        return mCacheMap.containsKey(uri);
    }

    /**
     * Checks if {@link URI} exists, and updates the items age if it does.
     *
     * @param key item to check and update.
     * @return true if key was found, false otherwise.
     */
    public boolean containsThenUpdates(final URI key) {
        Preconditions.checkNotNull(key);
        synchronized (mLock) {
            // Removing and re-inserting moves the key to the end of the insertion-ordered map.
            // Iteration then runs from least to most recently used, and trimTo relies on that
            // order.
            final Long value = mCacheMap.remove(key);
            if (value != null) {
                mCacheMap.put(key, value);
                return true;
            }
            return false;
        }
    }

    /**
     * Adds a new {@link URI} to be tracked.  This will not make a copy of the input so be sure to
     * create a new instance of the object every time a new value is added.
     *
     * @param item Item to track.
     * @param cachedItemSize size in bytes that this item is saved as in the cache.
     */
    public void add(@Nonnull final URI item, final long cachedItemSize) {
        Preconditions.checkNotNull(item);
        synchronized (mLock) {
            // Re-adding an existing key keeps its original position in iteration order.
            final Long previousSize = mCacheMap.put(item, cachedItemSize);
            mTotalSizeInBytes += cachedItemSize - (previousSize != null ? previousSize : 0L);
        }
    }

    /**
     * Clears the map of all entries.
     */
    public void clear() {
        synchronized (mLock) {
            mCacheMap.clear();
            mTotalSizeInBytes = 0;
        }
    }

    /**
     * Trim least recently used items to get to the target size.  These items will be removed from
     * this {@link UriCacheMap}.
     *
     * @param sizeInBytes target size to trim to.
     * @return all items that were evicted from this {@link UriCacheMap}.
     */
    public List<URI> trimTo(final long sizeInBytes) {
        final List<URI> trimmedUris = new ArrayList<URI>();

        synchronized (mLock) {
            final Iterator<Map.Entry<URI, Long>> iterator = mCacheMap.entrySet().iterator();
            Map.Entry<URI, Long> entry;
            // Evicts from the oldest entry until the total is at or below the target or the map is
            // empty. For example, sizes 40, 30, 50 (total 120) trimmed to 60 remove the first two
            // and keep 50. A negative target empties the map. An already small enough map returns
            // an empty list.
            while (mTotalSizeInBytes > sizeInBytes && iterator.hasNext()) {
                entry = iterator.next();
                mTotalSizeInBytes -= entry.getValue();
                trimmedUris.add(entry.getKey());
                iterator.remove();
            }
        }

        return trimmedUris;
    }

    /**
     * Trims this instance of {@link LinkedHashMap}'s entries that is not present in the provided
     * {@link List}.
     *
     * @param items {@link List} of items cannot be removed from this.
     */
    public void trimIfNotIn(final List<URI> items) {
        synchronized (mLock) {
            // Save ourselves the check if we have the number of items we are trying to hold anyway.
            if (mCacheMap.size() > items.size()) {
                final Iterator<Map.Entry<URI, Long>> iterator = mCacheMap.entrySet().iterator();
                Map.Entry<URI, Long> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    if (!items.contains(entry.getKey())) {
                        mTotalSizeInBytes -= entry.getValue();
                        iterator.remove();
                        // Stops once the map holds as many entries as items, so later entries
                        // survive even when absent from items. With {a,b,c,d} and items [a,x], b
                        // and c are removed and d stays.
                        if (mCacheMap.size() == items.size()) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the specified {@link URI} from tracking.
     *
     * @param item item to remove.
     * @return the removed item.
     */
    public URI remove(final URI item) {
        synchronized (mLock) {
            final Long requestId = mCacheMap.remove(item);
            if (requestId != null) {
                mTotalSizeInBytes -= requestId;
                // Returns the argument itself. Returns null when the item was not tracked and
                // leaves the total unchanged.
                return item;
            }
        }
        return null;
    }
}
