package com.amazon.avod.media.contentcache.internal;

import com.amazon.avod.util.DataUnit;

/**
 * Media cache configuration.
 */
public class ClientCacheConfig {
    private long mMaxCacheSizeInKb;

    /**
     * Sets the size of the media cache (in bytes).
     */
    public void setMaxCacheSizeInKb(final long cacheSizeInBytes) {
        // Stored in kilobytes; the cast drops any fractional kilobyte.
        mMaxCacheSizeInKb = (long) DataUnit.BYTES.toKiloBytes(cacheSizeInBytes);
    }

    public long getMaxCacheSizeInKb() {
        return mMaxCacheSizeInKb;
    }
}
