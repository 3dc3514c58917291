package com.amazon.avod.media.contentcache.internal.retry;

import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;

import javax.annotation.Nonnull;

/**
 * A RetryPolicy decides whether a cache record may be retried.
 */
public interface RetryPolicy {

    /**
     * Checks if the {@link WritableCacheRecord} is retry-able or not.
     *
     * @param record {@link WritableCacheRecord} to be checked.
     * @return true if it can be retried, false otherwise.
     */
    boolean canRetry(@Nonnull final WritableCacheRecord record);

}
