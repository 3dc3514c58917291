package com.amazon.avod.media.contentcache.internal.retry;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;

import javax.annotation.Nonnull;

/**
 * A {@link RetryPolicy} that will allow retries while the number of attempts for a
 * {@link WritableCacheRecord} is below the maximum number of tries configured in {@link CacheConfig}.
 */
public class AttemptBasedRetryPolicy implements RetryPolicy {

    @Nonnull
    private final CacheConfig mConfig;

    public AttemptBasedRetryPolicy(@Nonnull final CacheConfig config) {
        mConfig = config;
    }

    /**
     * Check if record can be retried using the max number of tries in {@link CacheConfig},
     * or the live max number of tries for live cache sessions.
     */
    @Override
    public boolean canRetry(@Nonnull final WritableCacheRecord record) {
        // The check is strict: with a limit of 3, records with 0, 1 or 2 attempts may retry, but
        // one with 3 may not. A null session type is not LIVE_CACHE, so it uses the regular limit.
        return record.getNumberOfAttempts() < (ContentSessionType.LIVE_CACHE.equals(record.getSessionType()) ?
                                                               mConfig.getLiveMaxNumberOfTries() :
                                                               mConfig.getMaxNumberOfTries());
    }

}
