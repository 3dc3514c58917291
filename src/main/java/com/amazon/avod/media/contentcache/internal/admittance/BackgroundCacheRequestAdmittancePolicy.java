/*
 * Each call reads and updates shared counters in the jitter config, so admitting a request also
 * records it in the window's state. When requests are admitted in a row, they share one window
 * until its length elapses from the moment it opened.
 */
package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.internal.JitterCacheConfig;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;

/**
 * Limits deferrable background cache requests: they are deferred until the next scheduled
 * execution, and only a configured number of them is admitted within each sliding window.
 */
public class BackgroundCacheRequestAdmittancePolicy implements AdmittancePolicy {
    private final JitterCacheConfig mJitterConfig;

    public BackgroundCacheRequestAdmittancePolicy(final JitterCacheConfig jitterConfig) {
        mJitterConfig = jitterConfig;
    }

    @Override
    public AdmittancePolicyResult canAdmit(WritableCacheRecord cacheRecord) {
        // Anything that isn't deferrable, or any request made while jitter is off, is allowed
        // without touching the counters.
        if (cacheRecord.isDeferrable() && mJitterConfig.shouldAddJitterToBackgroundCacheRequests()) {
            final TimeSpan now = TimeSpan.now();
            if (now.lessThan(mJitterConfig.getNextScheduledExecution())) {
                return AdmittancePolicyResult.DENIED_DEFERRED;
            }
            // With a window length of 60s, threshold 3 and a window opened at t=100s, requests at
            // 120s and 130s raise the count to 2 and 3, one at 140s is deferred, and one at 160s
            // opens a new window with count 1.
            if (now.greaterThanEquals(
                    TimeSpan.add(mJitterConfig.getLastBackgroundCacheRequestPerformed(), mJitterConfig.getSlidingWindowLength()))) {
                mJitterConfig.setLastBackgroundCacheRequestPerformed(now);
                mJitterConfig.setBackgroundCacheRequestCount(1);
                return AdmittancePolicyResult.ALLOWED;
            } else {
                final int requestCount = mJitterConfig.getBackgroundCacheRequestCount();
                if (requestCount < mJitterConfig.getSlidingWindowThreshold()) {
                    // The slot is used at once, even if another policy denies the same record
                    // later.
                    mJitterConfig.setBackgroundCacheRequestCount(requestCount + 1);
                    return AdmittancePolicyResult.ALLOWED;
                }
                return AdmittancePolicyResult.DENIED_DEFERRED;
            }
        }
        return AdmittancePolicyResult.ALLOWED;
    }
}
